/*
 * Serves five lookup lists to the UI (car types, car variants, insurance brokers, insurance
 * companies and one company's addresses), each through its own LiveData and a matching fetch
 * method. Every fetch method first reads the Room cache and posts that list if it has any rows.
 * Otherwise it calls the API and, on success, replaces the cached rows with the server data before
 * posting it. A failed API call posts an empty list instead of an error. Each LiveData is created
 * lazily by its getter, so a caller has to read the getter before calling the fetch method that
 * posts to it.
 */
package cyvirel.garage.fragments.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cyvirel.executive.models.home.response.InsuranceBroker
import cyvirel.executive.models.home.response.ShopAddress
import cyvirel.garage.api.APIRepository
import cyvirel.garage.api.createorder.CarTypeResponse
import cyvirel.garage.api.response.CarVariant
import cyvirel.garage.api.response.InsuranceCompany
import cyvirel.garage.database.repository.RoomRepository
import cyvirel.garage.network.BaseViewModel
import cyvirel.garage.network.Result
import cyvirel.garage.network.ServerResponse
import kotlinx.coroutines.launch

class CommonFilterViewModel(app: Application, apiRepo: APIRepository, var roomRepository: RoomRepository) : BaseViewModel(app,apiRepo) {

    /**
     * Backing holder for carTypeListLiveData; it stays unset until that getter runs.
     */
    private lateinit var carTypeCOLiveData: MutableLiveData<List<CarTypeResponse>>
    val carTypeListLiveData: LiveData<List<CarTypeResponse>>
        get() {
            // Creating the holder only on first access means every later read returns the same
            // instance, so observers stay attached to the object the fetch method posts to.
            if (!::carTypeCOLiveData.isInitialized) {
                carTypeCOLiveData = MutableLiveData()
            }
            return carTypeCOLiveData
        }

    /**
     * Loads car types from the cache first and from the network only when the cache is empty; the
     * result arrives through carTypeListLiveData, not as a return value.
     */
    fun getCarTypeCOList() {
        launch {
            val carTypeListFromRoomDB = roomRepository.getCarTypeList()
            // An empty cache is treated the same as no cache. If the server returns an empty list,
            // that empty list is what gets stored, so the next call goes to the network again.
            if (carTypeListFromRoomDB.isNotEmpty()) {
                // postValue hands the list to the main thread, so it can be called from inside the
                // coroutine. If carTypeListLiveData was never read, the lateinit field is unset
                // and this throws UninitializedPropertyAccessException.
                carTypeCOLiveData.postValue(carTypeListFromRoomDB)
            } else {
                val deferredResponse = apiRepo.getAllCarType()
                when (val result = handleAPIResponse(deferredResponse)) {
                    is Result.Failure -> {
                        // Observers get an empty list here, so they cannot tell a failed request
                        // apart from a server that has no rows.
                        carTypeCOLiveData.postValue(emptyList())
                    }
                    is Result.Success<*> -> {
                        // The type arguments are unchecked because of erasure. A body that is not
                        // a ServerResponse fails here, but wrong element types fail only when the
                        // elements are used.
                        val serverResponse = result.body as ServerResponse<List<CarTypeResponse>>
                        // Old rows are cleared before the insert so the table holds exactly the
                        // latest server list rather than a merge of old and new.
                        roomRepository.deleteCarTypeList()
                        // Only the car type path writes this preference. It is set after the table
                        // is cleared and before the new rows are inserted.
                        putStringSharedPreference("car_type","1")
                        roomRepository.insertCarTypeList(serverResponse.data)
                        carTypeCOLiveData.postValue(serverResponse.data)
                    }
                }
            }
        }
    }

    /**
     * Backing holder for carVariantStatus, created by that getter on first read.
     */
    private lateinit var carVariantLiveData: MutableLiveData<List<CarVariant>>
    val carVariantStatus: LiveData<List<CarVariant>>
        get() {
            if (!::carVariantLiveData.isInitialized) {
                carVariantLiveData = MutableLiveData()
            }
            return carVariantLiveData
        }

    /**
     * Follows the same cache-then-network flow as getCarTypeCOList, for car variants, without
     * writing the preference.
     */
    fun getCarVariantList() {
        launch {
            val carVariantListFromRoomDB = roomRepository.getCarVariantList()
            if (carVariantListFromRoomDB.isNotEmpty()) {
                carVariantLiveData.postValue(carVariantListFromRoomDB)
            } else {
                val deferredResponse = apiRepo.getAllCarVariants()
                when (val result = handleAPIResponse(deferredResponse)) {
                    is Result.Failure -> {
                        carVariantLiveData.postValue(emptyList())
                    }
                    is Result.Success<*> -> {
                        val serverResponse = result.body as ServerResponse<List<CarVariant>>
                        roomRepository.deleteCarVariantList()
                        roomRepository.insertCarVariantList(serverResponse.data)
                        carVariantLiveData.postValue(serverResponse.data)
                    }
                }
            }
        }
    }


    /**
     * Backing holder for insuranceBrokerStatus, created by that getter on first read.
     */
    private lateinit var insuranceBrokerLiveData: MutableLiveData<List<InsuranceBroker>>
    val insuranceBrokerStatus: LiveData<List<InsuranceBroker>>
        get() {
            if (!::insuranceBrokerLiveData.isInitialized) {
                insuranceBrokerLiveData = MutableLiveData()
            }
            return insuranceBrokerLiveData
        }

    /**
     * Follows the same cache-then-network flow for insurance brokers; any failure posts an empty
     * list.
     */
    fun getInsuranceBrokerList() {
        launch {
            val insuranceBrokerListFromRoomDB = roomRepository.getInsuranceBrokerList()
            if (insuranceBrokerListFromRoomDB.isNotEmpty()) {
                insuranceBrokerLiveData.postValue(insuranceBrokerListFromRoomDB)
            } else {
                val deferredResponse = apiRepo.getAllInsuranceBrokers()
                when (val result = handleAPIResponse(deferredResponse)) {
                    is Result.Failure -> {
                        insuranceBrokerLiveData.postValue(emptyList())
                    }
                    is Result.Success<*> -> {
                        val serverResponse = result.body as ServerResponse<List<InsuranceBroker>>
                        roomRepository.deleteInsuranceBrokerList()
                        roomRepository.insertInsuranceBrokerList(serverResponse.data)
                        insuranceBrokerLiveData.postValue(serverResponse.data)
                    }
                }
            }
        }
    }

    /**
     * Backing holder for insuranceCompanyStatus, created by that getter on first read.
     */
    private lateinit var insuranceCompanyLiveData: MutableLiveData<List<InsuranceCompany>>
    val insuranceCompanyStatus: LiveData<List<InsuranceCompany>>
        get() {
            if (!::insuranceCompanyLiveData.isInitialized) {
                insuranceCompanyLiveData = MutableLiveData()
            }
            return insuranceCompanyLiveData
        }

    /**
     * Follows the same cache-then-network flow for insurance companies.
     */
    fun getInsuranceCompanyList() {
        launch {
            val insuranceCompanyListFromRoomDB = roomRepository.getInsuranceCompanyList()
            if (insuranceCompanyListFromRoomDB.isNotEmpty()) {
                insuranceCompanyLiveData.postValue(insuranceCompanyListFromRoomDB)
            } else {
                val deferredResponse = apiRepo.getAllInsuranceCompanies()
                when (val result = handleAPIResponse(deferredResponse)) {
                    is Result.Failure -> {
                        insuranceCompanyLiveData.postValue(emptyList())
                    }
                    is Result.Success<*> -> {
                        val serverResponse = result.body as ServerResponse<List<InsuranceCompany>>
                        roomRepository.deleteInsuranceCompanyList()
                        roomRepository.insertInsuranceCompanyList(serverResponse.data)
                        insuranceCompanyLiveData.postValue(serverResponse.data)
                    }
                }
            }
        }
    }

    /**
     * Backing holder for insuranceCompanyAddressStatus, created by that getter on first read.
     */
    private lateinit var insuranceCompanyAddressLiveData: MutableLiveData<List<ShopAddress>>
    val insuranceCompanyAddressStatus: LiveData<List<ShopAddress>>
        get() {
            if (!::insuranceCompanyAddressLiveData.isInitialized) {
                insuranceCompanyAddressLiveData = MutableLiveData()
            }
            return insuranceCompanyAddressLiveData
        }

    /**
     * Loads addresses for a single company. Both the cache lookup and the API call are keyed by
     * companyId.
     */
    fun getInsuranceCompanyAddressList(companyId: Int) {
        launch {
            val insuranceCompanyAddressListFromRoomDB = roomRepository.getInsuranceCompanyAddressList(companyId)
            if (insuranceCompanyAddressListFromRoomDB.isNotEmpty()) {
                insuranceCompanyAddressLiveData.postValue(insuranceCompanyAddressListFromRoomDB)
            } else {
                // The API takes the id as text, so companyId 42 is sent as "42".
                val deferredResponse = apiRepo.getAllInsuranceCompanyAddresses(companyId.toString())
                when (val result = handleAPIResponse(deferredResponse)) {
                    is Result.Failure -> {
                        insuranceCompanyAddressLiveData.postValue(emptyList())
                    }
                    is Result.Success<*> -> {
                        val serverResponse = result.body as ServerResponse<List<ShopAddress>>
                        roomRepository.deleteInsuranceCompanyAddressList()
                        roomRepository.insertInsuranceCompanyAddressList(serverResponse.data)
                        // Observers receive the server list itself rather than a fresh read of the
                        // cache.
                        insuranceCompanyAddressLiveData.postValue(serverResponse.data)
                    }
                }
            }
        }
    }
}
