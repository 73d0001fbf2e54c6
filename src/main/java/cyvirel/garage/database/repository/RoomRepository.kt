/*
 * Thin layer over RoomDao that forwards each call unchanged, so callers can work with cached
 * lookup lists and fleet details through one object. The DAO methods are plain, non-suspending
 * functions, so every call here blocks the caller until Room finishes.
 */
package cyvirel.garage.database.repository

import cyvirel.executive.models.home.response.InsuranceBroker
import cyvirel.executive.models.home.response.ShopAddress
import cyvirel.garage.api.createorder.CarTypeResponse
import cyvirel.garage.api.createorder.FleetDetails
import cyvirel.garage.api.response.CarVariant
import cyvirel.garage.api.response.InsuranceCompany
import cyvirel.garage.database.GoMechDB
import cyvirel.garage.database.dao.RoomDao

class RoomRepository(private val roomDao: RoomDao,var db:GoMechDB) {

    /**
     * Clashing rows are replaced but the others are kept, so pair this with deleteCarTypeList when
     * the cache must match the new list exactly.
     */
    fun insertCarTypeList(data: List<CarTypeResponse>) {
        roomDao.insertCarTypeList(data)

    }

    fun    getCarTypeList(): List<CarTypeResponse> {

        return roomDao.getCarTypeList()
    }
    /**
     * Returns the number of rows removed, which is 0 when the table was already empty.
     */
    fun   deleteCarTypeList():Int {
        return roomDao.deleteCarTypeList()

    }
    /**
     * Stores one FleetDetails object, replacing any stored row with the same key.
     */
    fun insertFleetList(data: FleetDetails) {
        roomDao.insertFleetDetailsList(data)

    }


    /**
     * Returns one FleetDetails, or null when none is stored. When several rows exist, the DAO maps
     * only the first one returned.
     */
    fun    getFleetList(): FleetDetails? {

        return roomDao.getFleetDetailsList()
    }

    /**
     * Same replace-on-clash behavior as the car type insert; stale variants stay until
     * deleteCarVariantList runs.
     */
    fun insertCarVariantList(data: List<CarVariant>) {
        roomDao.insertCarVariantList(data)

    }

    fun    getCarVariantList(): List<CarVariant> {

        return roomDao.getCarVariantList()
    }
    fun   deleteCarVariantList():Int {
        return roomDao.deleteCarVariantList()

    }


    fun insertInsuranceBrokerList(data: List<InsuranceBroker>) {
        roomDao.insertInsuranceBrokerList(data)

    }

    fun    getInsuranceBrokerList(): List<InsuranceBroker> {

        return roomDao.getInsuranceBrokerList()
    }
    fun   deleteInsuranceBrokerList():Int {
        return roomDao.deleteInsuranceBrokerList()

    }


    fun insertInsuranceCompanyList(data: List<InsuranceCompany>) {
        roomDao.insertInsuranceCompanyList(data)

    }

    fun getInsuranceCompanyList(): List<InsuranceCompany> {

        return roomDao.getInsuranceCompanyList()
    }
    fun   deleteInsuranceCompanyList():Int {
        return roomDao.deleteInsuranceCompanyList()

    }




    fun insertInsuranceCompanyAddressList(data: List<ShopAddress>) {
        roomDao.insertInsuranceCompanyAddressList(data)

    }

    /**
     * The default of 0 applies only when the argument is left out. The value goes straight into
     * the addressable_id filter, so passing null returns an empty list.
     */
    fun getInsuranceCompanyAddressList(companyId:Int?=0): List<ShopAddress> {

        return roomDao.getInsuranceCompanyAddressList(companyId)
    }
    fun   deleteInsuranceCompanyAddressList():Int {
        return roomDao.deleteInsuranceCompanyAddressList()

    }



}
