/*
 * Subscribes to the lifecycle's activity-resume relay at construction and appends each accepted
 * activity name to a list. A resume is dropped when its name matches the last one recorded. Each
 * accepted resume also calls checkConfigStatus, so back-to-back resumes of one activity trigger
 * only one check.
 */
package session

import ir.dorravo.internal.ServerConfig
import ir.dorravo.internal.utils.common.rx.Relay
import ir.dorravo.internal.utils.common.rx.justDo
import ir.dorravo.lifecycle.Lifecycle

class ActivityResumeListener(
    private val lifecycle: Lifecycle,
    private val serverConfig: ServerConfig
) {
    /**
     * Names are only ever appended, and the filter reads only the last element.
     */
    private var resumedActivities = arrayListOf<String>()
    private fun getActivityResumeRelay(): Relay<String> = lifecycle.onActivityResumed()
    private class ActivityChangedFilter(private val activityResumeListener: ActivityResumeListener) : Function1<String, Boolean> {
        // Example: resumes A, A, B, A pass as A, B, A, because only consecutive repeats are
        // dropped.
        override fun invoke(activity: String): Boolean {
            // Ignore resumes if we saw same activity again without activity change
            return activityResumeListener.resumedActivities.isEmpty() || activityResumeListener.resumedActivities.last() != activity
        }

    }
    private class ActivityRecorder(private val activityResumeListener: ActivityResumeListener) :
        Function1<String, Unit> {
        override fun invoke(activity: String) {
            // Record current activity at the end of list for future use in the filter
            activityResumeListener.resumedActivities.add(activity)
            activityResumeListener.serverConfig.checkConfigStatus()
        }

    }
    init {
        // The filter runs before the recorder, so it always compares against the previously
        // accepted resume.
        getActivityResumeRelay().filter(ActivityChangedFilter(this)).justDo(onNext = ActivityRecorder(this))
    }
}
