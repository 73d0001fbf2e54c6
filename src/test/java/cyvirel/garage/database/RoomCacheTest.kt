/*
 * Checks the Room cache on a real GoMechDB through RoomRepository. Car types round-trip with their
 * nested brand, model and type, and can be deleted. Insurance company addresses are read back by
 * their objectId.
 */
package cyvirel.garage.database

import androidx.room.Room
import org.robolectric.RuntimeEnvironment
import cyvirel.executive.models.home.response.ShopAddress
import cyvirel.garage.api.createorder.BrandX1
import cyvirel.garage.api.createorder.CarTypeResponse
import cyvirel.garage.api.createorder.CarTypeX
import cyvirel.garage.api.createorder.ModelX1
import cyvirel.garage.database.repository.RoomRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The masters' cache that the filter dialogs fill and read: GoMechDB with its DAO and converters. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class RoomCacheTest {
    /**
     * Under Robolectric the test runs on the main looper thread, and Room refuses queries there
     * unless allowMainThreadQueries is set.
     */
    private val db = Room.databaseBuilder(RuntimeEnvironment.getApplication(), GoMechDB::class.java, "cache-test")
        .allowMainThreadQueries().build()
    private val repository = RoomRepository(db.roomDao(), db)

    /**
     * Closes the database after each test; nothing here deletes the cache-test file.
     */
    @After
    fun close() = db.close()

    @Test
    fun carTypesKeepTheirBrandModelAndTypeThroughTheCache() {
        repository.insertCarTypeList(listOf(
            CarTypeResponse(id = 7, brand = BrandX1(id = 1, name = "Maruti"), model = ModelX1(id = 2, name = "Swift"), carType = CarTypeX(id = 3, name = "Hatchback"))))
        val cached = repository.getCarTypeList().single()
        assertEquals(listOf(7, "Maruti", "Swift", "Hatchback"),
            listOf(cached.id, cached.brand?.name, cached.model?.name, cached.carType?.name))
        // The count returned is the number of rows deleted: the single car type inserted.
        assertEquals(1, repository.deleteCarTypeList())
        assertEquals(0, repository.getCarTypeList().size)
    }

    @Test
    fun companyAddressesAreReadByTheirCompany() {
        repository.insertInsuranceCompanyAddressList(listOf(
            ShopAddress(id = 1, address1 = "1 Hosur Road", objectId = 5),
            ShopAddress(id = 2, address1 = "9 Mount Road", objectId = 6)))
        // Of the two addresses, only the one with objectId 6 comes back.
        assertEquals(listOf("9 Mount Road"), repository.getInsuranceCompanyAddressList(6).map { it.address1 })
        // A null company gives an empty list, not every cached address.
        assertEquals(emptyList<ShopAddress>(), repository.getInsuranceCompanyAddressList(null))
    }
}
