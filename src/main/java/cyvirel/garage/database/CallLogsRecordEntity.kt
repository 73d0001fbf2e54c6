package cyvirel.garage.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

/**
 * One row of call_logs_record: when a call started and how long it lasted. The duration is filled
 * in later by CallLogsDao.updateEndTime. Sent as is by APIRepository.sendCallLogs.
 */
@Entity(tableName = "call_logs_record")
data class CallLogsRecordEntity(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    @SerializedName("id")
    val id: Int = 0,
    @ColumnInfo(name = "date_of_call_started")
    @SerializedName("date_of_call_started")
    val dateOfCallStarted: Long,
    @ColumnInfo(name = "diff_in_time_in_ms")
    @SerializedName("diff_in_time_in_ms")
    val diffInTimeInMs: Long = 0
)
