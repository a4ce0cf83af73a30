/*
 * Keeps the session's state in MetrixStorage under the keys in the companion object: the ordered
 * list of activities seen, a first-session flag and the time of the latest pause or resume. Resume
 * and pause also update that time and publish true or false on activityStateRelay for observers.
 * addActivity appends entries, and ActivityDurationUpdater later grows the last entry's duration.
 * The other constructor values are only held here for use by collaborators such as the session-end
 * scheduler.
 */
package session

import android.content.Context
import app.core.AttributeValidator
import ir.dorravo.internal.MetrixStorage
import ir.dorravo.internal.PersistedList
import ir.dorravo.internal.ServerConfig
import ir.dorravo.internal.log.Mlog
import ir.dorravo.internal.utils.common.Time
import ir.dorravo.internal.utils.common.now
import ir.dorravo.internal.utils.common.rx.BehaviorRelay
import ir.dorravo.session.SessionActivity
import java.util.concurrent.TimeUnit

class SessionFlow(
    internal val attributeValidator: AttributeValidator,
    internal val serverConfig: ServerConfig,
    internal val activityResumeListener: ActivityResumeListener,
    internal val sessionState: SessionState,
    internal val context: Context,
    internal val lastSessionHolder: LastSessionEndTimeHolder,
    metrixStorage: MetrixStorage
) {
    val sessionActivities: PersistedList<SessionActivity> =
        metrixStorage.createStoredList(
            SESSION_FLOW_KEY,
            SessionActivity::class.java
        )
    /**
     * Reads as true until something else is stored under its key.
     */
    var firstSession: Boolean by metrixStorage.storedBoolean(IS_FIRST_SESSION_KEY, true)

    // for storing latest activity resume/pause state
    val activityStateRelay: BehaviorRelay<Boolean> = BehaviorRelay()

    // Set a value each time activity is paused/resumed
    // indicating the latest elapsed timestamp
    var activityPauseTime: Time by metrixStorage.storedObject(
        SESSION_ACTIVITY_PAUSE_TIME_KEY,
        Time(0, TimeUnit.MILLISECONDS),
        Time::class.java
    )

    // Marks resuming of each activity along with time
    internal fun markResumed() {
        // The time is stored before the relay emits, so a subscriber reading activityPauseTime at
        // that moment sees the new value.
        activityPauseTime = now()
        activityStateRelay.accept(true)
    }

    // Marks pausing of each activity along with time
    internal fun markPaused() {
        activityPauseTime = now()
        activityStateRelay.accept(false)
    }

    fun addActivity(activity: String) {
        // Both time arguments take the current time and the duration starts at 0, so a new entry
        // has no accumulated time yet.
        val sessionActivity =
            SessionActivity(
                activity,
                now(),
                now(),
                0
            )
        // Repeated names are not merged; each call appends a separate entry at the end of the
        // list.
        sessionActivities.add(sessionActivity)
        Mlog.trace(
            "Session",
            "Added a new activity to session",
            "Session" to sessionActivities
        )
    }

    /**
     * These keys locate values already saved in storage, so renaming one would leave earlier saved
     * data unread.
     */
    companion object {
        private const val SESSION_FLOW_KEY = "user_session_flow"
        private const val IS_FIRST_SESSION_KEY = "is_first_session"
        private const val SESSION_ACTIVITY_PAUSE_TIME_KEY =
            "activity_pause_time"
    }
}
