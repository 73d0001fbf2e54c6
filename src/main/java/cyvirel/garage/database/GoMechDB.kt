package cyvirel.garage.database

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import cyvirel.executive.models.home.response.InsuranceBroker
import cyvirel.executive.models.home.response.ShopAddress
import cyvirel.garage.api.createorder.CarTypeResponse
import cyvirel.garage.api.createorder.FleetDetails
import cyvirel.garage.api.response.CarVariant
import cyvirel.garage.api.response.InsuranceCompany
import cyvirel.garage.database.converters.CarTypeConverter
import cyvirel.garage.database.dao.CallLogsDao
import cyvirel.garage.database.dao.RoomDao

/**
 * The app's Room database. Room runs no annotation processor here: Room.databaseBuilder finds the
 * hand-written GoMechDB_Impl beside this class, which creates the tables that RoomDao_Impl and
 * CallLogsDao_Impl use.
 */
@Database(
    entities = [CarTypeResponse::class, FleetDetails::class, CarVariant::class, InsuranceBroker::class,
        InsuranceCompany::class, ShopAddress::class, CallLogsRecordEntity::class],
    version = 1
)
@TypeConverters(CarTypeConverter::class)
abstract class GoMechDB : RoomDatabase() {

    abstract fun roomDao(): RoomDao

    abstract fun callLogsDao(): CallLogsDao
}
