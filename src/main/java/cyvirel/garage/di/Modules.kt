/*
 * Each get() is filled by Koin from the type that the receiving constructor or function expects,
 * so the definitions here must offer one for each type that is asked for. A single definition is
 * built on first request and then shared across the app. A viewModel definition gives each owner
 * its own instance, which survives configuration changes.
 */
package cyvirel.garage.di

import androidx.room.Room

import cyvirel.executive.fragments.viewmodel.RetailOrderUserDetailsViewModel
import cyvirel.executive.fragments.viewmodel.SourceSelectViewModel
import cyvirel.garage.api.API
import cyvirel.garage.api.APIBike
import cyvirel.garage.api.APIBikeRepository
import cyvirel.garage.api.APIBikeRepositoryImpl
import cyvirel.garage.api.APIRepository
import cyvirel.garage.api.APIRepositoryImpl
import cyvirel.garage.database.GoMechDB
import cyvirel.garage.database.repository.RoomRepository
import cyvirel.garage.fragments.viewmodel.BusinessMetricsViewModel
import cyvirel.garage.fragments.viewmodel.BusinessOrderSearchViewModel
import cyvirel.garage.fragments.viewmodel.CommonFilterViewModel
import cyvirel.garage.fragments.viewmodel.CreateOrderViewModel
import cyvirel.garage.fragments.viewmodel.DriverViewModel
import cyvirel.garage.fragments.viewmodel.LeadOrderSearchViewModel
import cyvirel.garage.fragments.viewmodel.RegistrationNoFilterViewModel
import cyvirel.garage.fragments.viewmodel.SaveOrderViewModel
import cyvirel.garage.fragments.viewmodel.SettlementViewModel
import cyvirel.garage.fragments.viewmodel.SparesViewModel
import cyvirel.garage.network.NetworkBuilder
import cyvirel.garage.utils.AppStorePreferences
import cyvirel.garage.viewmodel.DashBoardViewModel
import cyvirel.garage.viewmodel.InventoryViewModel
import cyvirel.garage.viewmodel.LoginViewModel
import cyvirel.garage.viewmodel.OrderBikeViewModel
import cyvirel.garage.viewmodel.OrderLeadsViewModel
import cyvirel.garage.viewmodel.OrderViewModel

import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * The app's Koin modules: preferences, both Retrofit services and their repositories, the Room
 * database and its repository, and every view model. A fresh list each time, as App restarts Koin.
 */
object Modules {

    private fun network() = module {
        // This one preferences object serves every definition below that asks for
        // AppStorePreferences.
        single { AppStorePreferences() }
        // Keyed by the service type, so API and APIBike each resolve to their own instance.
        single { NetworkBuilder.create(API::class.java, get()) }
        single { NetworkBuilder.createBike(APIBike::class.java, get()) }
        // Bound to the interface type, so callers ask for APIRepository rather than the Impl, and
        // the Impl alone cannot be resolved.
        single<APIRepository> { APIRepositoryImpl(get(), get()) }
        single<APIBikeRepository> { APIBikeRepositoryImpl(get(), get()) }
    }

    private fun database() = module {
        // The builder sets neither allowMainThreadQueries nor any migrations: every query must run
        // off the main thread, and a version change needs a migration or opening fails. Room finds
        // GoMechDB_Impl by name, and the file is called gomech_db.
        single { Room.databaseBuilder(androidContext(), GoMechDB::class.java, "gomech_db").build() }
        // The DAOs are published under their own types so repositories can ask for them;
        // GoMechDB_Impl already keeps one per database, so these singles create no second
        // instance.
        single { get<GoMechDB>().roomDao() }
        single { get<GoMechDB>().callLogsDao() }
        single { RoomRepository(get(), get()) }
    }

    private fun viewModels() = module {
        // androidApplication() passes the Application; the other arguments come from the
        // definitions above.
        viewModel { OrderViewModel(androidApplication(), get()) }
        viewModel { OrderBikeViewModel(androidApplication(), get()) }
        viewModel { InventoryViewModel(androidApplication(), get()) }
        viewModel { LoginViewModel(androidApplication(), get(), get()) }
        viewModel { OrderLeadsViewModel(androidApplication(), get()) }
        viewModel { DashBoardViewModel(androidApplication(), get()) }
        viewModel { SparesViewModel(androidApplication(), get()) }
        viewModel { CommonFilterViewModel(androidApplication(), get(), get()) }
        viewModel { BusinessMetricsViewModel(androidApplication(), get()) }
        viewModel { BusinessOrderSearchViewModel(androidApplication(), get()) }
        viewModel { CreateOrderViewModel(androidApplication(), get()) }
        viewModel { DriverViewModel(androidApplication(), get()) }
        viewModel { LeadOrderSearchViewModel(androidApplication(), get()) }
        viewModel { RegistrationNoFilterViewModel(androidApplication(), get()) }
        viewModel { SaveOrderViewModel(androidApplication(), get()) }
        viewModel { SettlementViewModel(androidApplication(), get()) }
        viewModel { RetailOrderUserDetailsViewModel(androidApplication(), get()) }
        viewModel { SourceSelectViewModel(androidApplication(), get()) }
    }

    val all: List<Module>
        get() = listOf(network(), database(), viewModels())
}
