/*
 * Room DAO for call log rows: newest-first reads, inserts that replace on key clashes, counts,
 * deletion by age or in full, and duration updates.
 */
package cyvirel.garage.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import cyvirel.garage.database.CallLogsRecordEntity

@Dao
interface CallLogsDao {

    @Query("select * from call_logs_record order by date_of_call_started desc")
    fun getCallLogs(): List<CallLogsRecordEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertCallLog(callLogEntry: CallLogsRecordEntity)

    @Query("select count(*) from call_logs_record")
    fun getCallLogCount(): Int

    @Query("delete from call_logs_record where date_of_call_started < :startTime")
    fun deleteAllLogsBefore(startTime: Long)

    @Query("delete from call_logs_record")
    fun deleteAllLogs()

    /**
     * Writes the duration only to the row with the largest id, so call it before any later insert.
     * For example, a start of 1000 and an endTime of 4000 give 3000. An empty table changes
     * nothing.
     */
    @Query("update call_logs_record set diff_in_time_in_ms = (:endTime - date_of_call_started) where id = (select max(id) from call_logs_record)")
    fun updateEndTime(endTime: Long)
}
