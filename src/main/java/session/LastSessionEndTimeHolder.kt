/*
 * Exposes the last session end time as a property persisted in storage under a fixed key, reading
 * as zero milliseconds until a value is stored.
 */
package session

import ir.dorravo.internal.MetrixStorage
import ir.dorravo.internal.utils.common.Time
import java.util.concurrent.TimeUnit

class LastSessionEndTimeHolder(metrixStorage: MetrixStorage) {
    var lastSessionEndTime: Time by
        metrixStorage.storedObject("last_session_end_time", Time(0, TimeUnit.MILLISECONDS), Time::class.java)
}
