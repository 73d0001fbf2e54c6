/*
 * Room DAO that caches lookup lists (car types, car variants, insurance brokers, insurance
 * companies and company addresses) plus fleet details. Every insert replaces rows whose key
 * clashes and leaves the other rows in place. Every delete-all returns the number of rows removed.
 * This interface offers no delete for fleet details. RoomRepository passes each of its calls
 * straight to the matching method here.
 */
package cyvirel.garage.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import cyvirel.executive.models.home.response.InsuranceBroker
import cyvirel.executive.models.home.response.ShopAddress
import cyvirel.garage.api.createorder.CarTypeResponse
import cyvirel.garage.api.createorder.FleetDetails
import cyvirel.garage.api.response.CarVariant
import cyvirel.garage.api.response.InsuranceCompany

@Dao
interface RoomDao {
    /**
     * Because clashing rows are replaced and no other rows are removed, entries missing from a new
     * list stay cached. Call deleteCarTypeList first when the table must match the new list
     * exactly.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertCarTypeList(carTypeResponseList: List<CarTypeResponse>)

    @Query("select * from car_type_list")
    fun getCarTypeList(): List<CarTypeResponse>

    @Query("delete from car_type_list")
    fun deleteCarTypeList():Int

    /**
     * Takes a single object, unlike the list inserts, and a key clash replaces the stored row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertFleetDetailsList(fleetDetails: FleetDetails)

    /**
     * Reads a single row even if the table holds several. Room maps the first row the query
     * returns, or gives null while the table is empty.
     */
    @Query("select * from fleet_details_table")
    fun getFleetDetailsList(): FleetDetails?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertCarVariantList(carVatiantList: List<CarVariant>)

    @Query("select * from car_variant_table")
    fun getCarVariantList(): List<CarVariant>

    @Query("delete from car_variant_table")
    fun deleteCarVariantList():Int

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertInsuranceBrokerList(insuranceBrokerList: List<InsuranceBroker>)

    @Query("select * from insurance_broker_table")
    fun getInsuranceBrokerList(): List<InsuranceBroker>

    @Query("delete from insurance_broker_table")
    fun deleteInsuranceBrokerList():Int

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertInsuranceCompanyList(insuranceCompanyList: List<InsuranceCompany>)

    @Query("select * from insurance_company_table")
    fun getInsuranceCompanyList(): List<InsuranceCompany>

    @Query("delete from insurance_company_table")
    fun deleteInsuranceCompanyList():Int

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertInsuranceCompanyAddressList(insuranceCompanyAddressList: List<ShopAddress>)

    /**
     * Filters on addressable_id. The default of 0 applies only when the argument is left out. A
     * passed null binds SQL NULL, and since `= NULL` is never true in SQL, the result is an empty
     * list.
     */
    @Query("select * from insurance_company_address_table where addressable_id=:companyId")
    fun getInsuranceCompanyAddressList(companyId:Int?=0): List<ShopAddress>

    @Query("delete from insurance_company_address_table")
    fun deleteInsuranceCompanyAddressList():Int

}
