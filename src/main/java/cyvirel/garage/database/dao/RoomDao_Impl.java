/*
 * Maps six SQLite tables (car_type, fleet_details, car_variant, insurance_broker,
 * insurance_company and shop_address) to their model objects through Room, implementing RoomDao
 * with insert, delete-all and select operations. The constructor builds one insertion adapter per
 * entity and one shared DELETE statement for each of the five tables that can be cleared. Every
 * later call reuses these objects against the single RoomDatabase held in __db. Writes run inside
 * a begin, mark-successful, end transaction, so a batch is either committed whole or rolled back
 * whole. Reads take a pooled query, walk a cursor column by column, and release both in a finally
 * block, while car type rows pass their brand, car type and model through CarTypeConverter in both
 * directions.
 */
package cyvirel.garage.database.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import cyvirel.executive.models.home.response.InsuranceBroker;
import cyvirel.executive.models.home.response.ShopAddress;
import cyvirel.garage.api.createorder.BrandX1;
import cyvirel.garage.api.createorder.CarTypeResponse;
import cyvirel.garage.api.createorder.CarTypeX;
import cyvirel.garage.api.createorder.FleetDetails;
import cyvirel.garage.api.createorder.ModelX1;
import cyvirel.garage.api.response.CarVariant;
import cyvirel.garage.api.response.InsuranceCompany;
import cyvirel.garage.database.converters.CarTypeConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * All state lives in final fields assigned once in the constructor. No method reassigns them, so
 * each call works with the same adapters, shared statements and converter.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class RoomDao_Impl implements RoomDao {
  // Database that every method runs against. It supplies the transactions for writes and the query
  // path for reads, and each adapter and shared statement below is bound to it in the constructor.
  private final RoomDatabase __db;

  // One converter instance serves both directions. The car type adapter's bind turns BrandX1,
  // CarTypeX and ModelX1 values into strings for the brand, carType and model columns, and
  // getCarTypeList turns those strings back. The from and to methods must therefore stay matched
  // for a row to survive a round trip.
  private final CarTypeConverter __carTypeConverter = new CarTypeConverter();

  // Holds the INSERT OR REPLACE statement and binding logic for car_type rows. Its insert call
  // walks the given list and binds and executes once per element.
  private final EntityInsertionAdapter<CarTypeResponse> __insertionAdapterOfCarTypeResponse;

  // This adapter uses INSERT OR IGNORE, unlike the other five, which use INSERT OR REPLACE. A
  // fleet_details row that conflicts with one already stored is dropped, and the stored row is
  // kept.
  private final EntityInsertionAdapter<FleetDetails> __insertionAdapterOfFleetDetails;

  // Adapter for car_variant rows. On a key conflict it replaces the stored row.
  private final EntityInsertionAdapter<CarVariant> __insertionAdapterOfCarVariant;

  // Adapter for insurance_broker rows. On a key conflict it replaces the stored row.
  private final EntityInsertionAdapter<InsuranceBroker> __insertionAdapterOfInsuranceBroker;

  // Adapter for insurance_company rows. Its column list puts id third, which its bind method
  // follows.
  private final EntityInsertionAdapter<InsuranceCompany> __insertionAdapterOfInsuranceCompany;

  // Adapter for shop_address rows. It is used by insertInsuranceCompanyAddressList.
  private final EntityInsertionAdapter<ShopAddress> __insertionAdapterOfShopAddress;

  // Each shared statement wraps one unconditional DELETE. Every acquire must be paired with a
  // release, and the delete methods do that in their finally blocks.
  private final SharedSQLiteStatement __preparedStmtOfDeleteCarTypeList;

  // Clears car_variant. It is used only by deleteCarVariantList.
  private final SharedSQLiteStatement __preparedStmtOfDeleteCarVariantList;

  // Clears insurance_broker. It is used only by deleteInsuranceBrokerList.
  private final SharedSQLiteStatement __preparedStmtOfDeleteInsuranceBrokerList;

  // Clears insurance_company. It is used only by deleteInsuranceCompanyList.
  private final SharedSQLiteStatement __preparedStmtOfDeleteInsuranceCompanyList;

  // Clears shop_address, the table that insertInsuranceCompanyAddressList fills and
  // getInsuranceCompanyAddressList reads.
  private final SharedSQLiteStatement __preparedStmtOfDeleteInsuranceCompanyAddressList;

  // Only wires up objects. Each adapter and shared statement supplies its SQL through createQuery,
  // which Room calls when that statement is first acquired. An error in one of these SQL strings
  // therefore surfaces on first use of that operation, not during construction.
  public RoomDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCarTypeResponse = new EntityInsertionAdapter<CarTypeResponse>(__db) {
      @Override
      public String createQuery() {
        // Twelve columns and twelve placeholders. bind fills them by position, so the column order
        // here and the indices 1 to 12 in bind must change together. On a key conflict SQLite
        // deletes the stored row and inserts this one, so writing the same list twice overwrites
        // the rows rather than duplicating them.
        return "INSERT OR REPLACE INTO `car_type` (`id`,`brand`,`brandId`,`carType`,`createdAt`,`model`,`modelId`,`score`,`status`,`typeId`,`updatedAt`,`isCheck`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CarTypeResponse value) {
        // Here id is a nullable Integer, so a missing id is sent as SQL NULL. Passing a null
        // Integer straight to bindLong would throw NullPointerException on unboxing.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        // The converter's string, not the BrandX1 object, is stored. If the converter returns
        // null, the column is written as NULL, and getCarTypeList later hands that null string
        // back to toBrand.
        final String _tmp = __carTypeConverter.fromBrand(value.getBrand());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        if (value.getBrandId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getBrandId());
        }
        // CarTypeX makes the same string round trip, through fromCarType here and toCarType when
        // reading.
        final String _tmp_1 = __carTypeConverter.fromCarType(value.getCarType());
        if (_tmp_1 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp_1);
        }
        if (value.getCreatedAt() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCreatedAt());
        }
        // ModelX1 goes through fromModel, and the model column holds only that string form.
        final String _tmp_2 = __carTypeConverter.fromModel(value.getModel());
        if (_tmp_2 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_2);
        }
        if (value.getModelId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getModelId());
        }
        // score, status and typeId are each written as NULL when absent instead of a default
        // number. getCarTypeList reads them back as null Integers.
        if (value.getScore() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getScore());
        }
        if (value.getStatus() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getStatus());
        }
        if (value.getTypeId() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getTypeId());
        }
        if (value.getUpdatedAt() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getUpdatedAt());
        }
        // isCheck is a primitive boolean with no null case, stored as 1 for true and 0 for false.
        // getCarTypeList reads any nonzero value back as true.
        final int _tmp_3 = value.isCheck() ? 1 : 0;
        stmt.bindLong(12, _tmp_3);
      }
    };
    this.__insertionAdapterOfFleetDetails = new EntityInsertionAdapter<FleetDetails>(__db) {
      @Override
      public String createQuery() {
        // Forty columns, matched to indices 1 to 40 in bind. Because of OR IGNORE, inserting a
        // FleetDetails whose key already exists leaves the stored row as it was. The statement
        // still completes without raising an error.
        return "INSERT OR IGNORE INTO `fleet_details` (`id`,`applyAvat`,`billingAddress`,`billingManager`,`billingMgrId`,`billingName`,`billingServiceTax`,`billingTitle`,`billingVat`,`cityId`,`country`,`description`,`fleetDealId`,`fleetLogo`,`fleetType`,`isDemo`,`keyAssistantManagerEmail`,`keyAssistantManagerName`,`keyAssistantManagerNumber`,`keyMgrId`,`location`,`locationId`,`name`,`pan`,`primaryContactEmail`,`primaryContactName`,`primaryContactNumber`,`secondaryContactEmail`,`secondaryContactName`,`secondaryContactNumber`,`sellerAddress`,`sellerAddressId`,`sellerGstin`,`sellerTin`,`stateCode`,`techMgrId`,`tin`,`updatedAt`,`preventiveCar`,`generalCar`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FleetDetails value) {
        // The id is bound without a null check, matching the plain int that getFleetDetailsList
        // reads back for this column.
        stmt.bindLong(1, value.getId());
        if (value.getApplyAvat() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getApplyAvat());
        }
        if (value.getBillingAddress() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getBillingAddress());
        }
        if (value.getBillingManager() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getBillingManager());
        }
        if (value.getBillingMgrId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getBillingMgrId());
        }
        if (value.getBillingName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getBillingName());
        }
        if (value.getBillingServiceTax() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getBillingServiceTax());
        }
        if (value.getBillingTitle() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getBillingTitle());
        }
        if (value.getBillingVat() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getBillingVat());
        }
        if (value.getCityId() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getCityId());
        }
        if (value.getCountry() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getCountry());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getDescription());
        }
        if (value.getFleetDealId() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, value.getFleetDealId());
        }
        if (value.getFleetLogo() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getFleetLogo());
        }
        if (value.getFleetType() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, value.getFleetType());
        }
        // isDemo is an Integer, not a boolean, so the stored number is kept exactly. Null becomes
        // NULL, and a value such as 2 stays 2 rather than being collapsed to 1.
        if (value.isDemo() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, value.isDemo());
        }
        if (value.getKeyAssistantManagerEmail() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getKeyAssistantManagerEmail());
        }
        if (value.getKeyAssistantManagerName() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getKeyAssistantManagerName());
        }
        if (value.getKeyAssistantManagerNumber() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getKeyAssistantManagerNumber());
        }
        if (value.getKeyMgrId() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindLong(20, value.getKeyMgrId());
        }
        if (value.getLocation() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getLocation());
        }
        if (value.getLocationId() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindLong(22, value.getLocationId());
        }
        if (value.getName() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getName());
        }
        if (value.getPan() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getPan());
        }
        if (value.getPrimaryContactEmail() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getPrimaryContactEmail());
        }
        if (value.getPrimaryContactName() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getPrimaryContactName());
        }
        if (value.getPrimaryContactNumber() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.getPrimaryContactNumber());
        }
        if (value.getSecondaryContactEmail() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.getSecondaryContactEmail());
        }
        if (value.getSecondaryContactName() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.getSecondaryContactName());
        }
        if (value.getSecondaryContactNumber() == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.getSecondaryContactNumber());
        }
        if (value.getSellerAddress() == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, value.getSellerAddress());
        }
        if (value.getSellerAddressId() == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindLong(32, value.getSellerAddressId());
        }
        if (value.getSellerGstin() == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindString(33, value.getSellerGstin());
        }
        if (value.getSellerTin() == null) {
          stmt.bindNull(34);
        } else {
          stmt.bindString(34, value.getSellerTin());
        }
        if (value.getStateCode() == null) {
          stmt.bindNull(35);
        } else {
          stmt.bindLong(35, value.getStateCode());
        }
        if (value.getTechMgrId() == null) {
          stmt.bindNull(36);
        } else {
          stmt.bindLong(36, value.getTechMgrId());
        }
        if (value.getTin() == null) {
          stmt.bindNull(37);
        } else {
          stmt.bindString(37, value.getTin());
        }
        if (value.getUpdatedAt() == null) {
          stmt.bindNull(38);
        } else {
          stmt.bindString(38, value.getUpdatedAt());
        }
        // preventiveCar and generalCar are bound as text and read back with getString, so whatever
        // string the object holds is stored unchanged.
        if (value.getPreventiveCar() == null) {
          stmt.bindNull(39);
        } else {
          stmt.bindString(39, value.getPreventiveCar());
        }
        if (value.getGeneralCar() == null) {
          stmt.bindNull(40);
        } else {
          stmt.bindString(40, value.getGeneralCar());
        }
      }
    };
    this.__insertionAdapterOfCarVariant = new EntityInsertionAdapter<CarVariant>(__db) {
      @Override
      public String createQuery() {
        // Fourteen columns. The indices 1 to 14 in bind follow this order, with yome and yoms last
        // at 13 and 14.
        return "INSERT OR REPLACE INTO `car_variant` (`id`,`baseVariantId`,`brandId`,`createdAt`,`fuelType`,`imagePath`,`isBase`,`isTest`,`name`,`status`,`updatedAt`,`variant`,`yome`,`yoms`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CarVariant value) {
        // The id is bound without a null check, in line with the int that getCarVariantList reads
        // back.
        stmt.bindLong(1, value.getId());
        if (value.getBaseVariantId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getBaseVariantId());
        }
        if (value.getBrandId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getBrandId());
        }
        if (value.getCreatedAt() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCreatedAt());
        }
        if (value.getFuelType() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFuelType());
        }
        if (value.getImagePath() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getImagePath());
        }
        // isBase and isTest are nullable Integers bound as numbers. NULL, 0 and any other value
        // all survive the round trip as distinct values, unlike isCheck in car_type.
        if (value.isBase() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.isBase());
        }
        if (value.isTest() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.isTest());
        }
        if (value.getName() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getName());
        }
        if (value.getStatus() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getStatus());
        }
        if (value.getUpdatedAt() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getUpdatedAt());
        }
        if (value.getVariant() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getVariant());
        }
        if (value.getYome() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getYome());
        }
        if (value.getYoms() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getYoms());
        }
      }
    };
    this.__insertionAdapterOfInsuranceBroker = new EntityInsertionAdapter<InsuranceBroker>(__db) {
      @Override
      public String createQuery() {
        // Eleven columns. The indices 1 to 11 in bind follow this order.
        return "INSERT OR REPLACE INTO `insurance_broker` (`id`,`addressId`,`createdAt`,`keyAssistantManagerEmail`,`keyAssistantManagerName`,`keyAssistantManagerNumber`,`name`,`primaryContactEmail`,`primaryContactName`,`primaryContactNumber`,`updatedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, InsuranceBroker value) {
        // id is bound directly with no null branch. getInsuranceBrokerList reads it back with
        // getInt.
        stmt.bindLong(1, value.getId());
        // addressId is bound with bindString, and getInsuranceBrokerList reads it back with
        // getString, so both sides treat it as text.
        if (value.getAddressId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAddressId());
        }
        if (value.getCreatedAt() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCreatedAt());
        }
        if (value.getKeyAssistantManagerEmail() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getKeyAssistantManagerEmail());
        }
        if (value.getKeyAssistantManagerName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getKeyAssistantManagerName());
        }
        if (value.getKeyAssistantManagerNumber() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getKeyAssistantManagerNumber());
        }
        if (value.getName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getName());
        }
        if (value.getPrimaryContactEmail() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getPrimaryContactEmail());
        }
        if (value.getPrimaryContactName() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getPrimaryContactName());
        }
        if (value.getPrimaryContactNumber() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getPrimaryContactNumber());
        }
        if (value.getUpdatedAt() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getUpdatedAt());
        }
      }
    };
    this.__insertionAdapterOfInsuranceCompany = new EntityInsertionAdapter<InsuranceCompany>(__db) {
      @Override
      public String createQuery() {
        // Here id is the third column, not the first. bind uses positions 1 companyName, 2
        // createdAt, 3 id, 4 tieUp and 5 updatedAt, so reordering this list without moving the
        // bind calls would store values in the wrong columns.
        return "INSERT OR REPLACE INTO `insurance_company` (`companyName`,`createdAt`,`id`,`tieUp`,`updatedAt`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, InsuranceCompany value) {
        if (value.getCompanyName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getCompanyName());
        }
        if (value.getCreatedAt() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCreatedAt());
        }
        // Position 3 matches id in the column list above. It is bound with no null check.
        stmt.bindLong(3, value.getId());
        if (value.getTieUp() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTieUp());
        }
        if (value.getUpdatedAt() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getUpdatedAt());
        }
      }
    };
    this.__insertionAdapterOfShopAddress = new EntityInsertionAdapter<ShopAddress>(__db) {
      @Override
      public String createQuery() {
        // Seventeen columns. objectId sits at position 12, and it is the column that
        // getInsuranceCompanyAddressList filters on.
        return "INSERT OR REPLACE INTO `shop_address` (`id`,`address1`,`address2`,`addressType`,`billingName`,`city`,`createdAt`,`gstin`,`landmark`,`latitude`,`longitude`,`objectId`,`objectType`,`pinCode`,`state`,`stateCode`,`updatedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ShopAddress value) {
        stmt.bindLong(1, value.getId());
        if (value.getAddress1() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAddress1());
        }
        if (value.getAddress2() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAddress2());
        }
        if (value.getAddressType() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAddressType());
        }
        if (value.getBillingName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getBillingName());
        }
        if (value.getCity() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getCity());
        }
        if (value.getCreatedAt() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCreatedAt());
        }
        if (value.getGstin() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getGstin());
        }
        if (value.getLandmark() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getLandmark());
        }
        // latitude and longitude are bound as text. The database keeps the exact strings supplied,
        // and reads return them without numeric parsing.
        if (value.getLatitude() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getLatitude());
        }
        if (value.getLongitude() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getLongitude());
        }
        // objectId may be written as NULL. Such a row is never returned by
        // getInsuranceCompanyAddressList, because its comparison objectId = ? is never true
        // against NULL.
        if (value.getObjectId() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getObjectId());
        }
        if (value.getObjectType() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getObjectType());
        }
        if (value.getPinCode() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getPinCode());
        }
        if (value.getState() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getState());
        }
        // stateCode is stored as a number, while the state value beside it is stored as text.
        if (value.getStateCode() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, value.getStateCode());
        }
        if (value.getUpdatedAt() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getUpdatedAt());
        }
      }
    };
    this.__preparedStmtOfDeleteCarTypeList = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so executing this statement removes every car_type row.
        final String _query = "DELETE FROM car_type";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteCarVariantList = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Unconditional, so every car_variant row is removed.
        final String _query = "DELETE FROM car_variant";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteInsuranceBrokerList = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Unconditional, so every insurance_broker row is removed.
        final String _query = "DELETE FROM insurance_broker";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteInsuranceCompanyList = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Unconditional, so every insurance_company row is removed.
        final String _query = "DELETE FROM insurance_company";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteInsuranceCompanyAddressList = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Unconditional, so every shop_address row is removed, whatever its objectId.
        final String _query = "DELETE FROM shop_address";
        return _query;
      }
    };
  }

  // Writes the whole list in one transaction. If binding or executing any element throws,
  // setTransactionSuccessful is skipped and endTransaction rolls back the rows already written in
  // this call. For example, with three items where the second fails, none of the three remain.
  @Override
  public void insertCarTypeList(final List<CarTypeResponse> carTypeList) {
    // Throws IllegalStateException when this thread carries a suspending Room transaction context
    // but the database is not in a transaction here. That check runs before any transaction is
    // opened.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // insert reuses one compiled statement for the whole list. It binds each element and
      // executes it before moving to the next. An empty list writes nothing, and the transaction
      // still commits.
      __insertionAdapterOfCarTypeResponse.insert(carTypeList);
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction in finally commits only if setTransactionSuccessful ran first; otherwise it
      // rolls back. This is what makes an exception mid-list leave no partial batch.
      __db.endTransaction();
    }
  }

  // Inserts a single FleetDetails row, wrapped in a transaction like the list inserts. Because of
  // INSERT OR IGNORE, a conflicting row leaves the table unchanged and no error is raised.
  @Override
  public void insertFleetDetailsList(final FleetDetails insuranceCompanyList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfFleetDetails.insert(insuranceCompanyList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Same transactional pattern as insertCarTypeList. Conflicting car_variant rows are replaced,
  // and a failure anywhere in the list rolls back the whole call.
  @Override
  public void insertCarVariantList(final List<CarVariant> carVariantList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCarVariant.insert(carVariantList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Same pattern for insurance_broker. Each element replaces any stored row it conflicts with.
  @Override
  public void insertInsuranceBrokerList(final List<InsuranceBroker> insuranceCompanyList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfInsuranceBroker.insert(insuranceCompanyList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Same pattern for insurance_company. Rows are bound with id in the third position, as the
  // adapter's column list requires.
  @Override
  public void insertInsuranceCompanyList(final List<InsuranceCompany> insuranceCompanyList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfInsuranceCompany.insert(insuranceCompanyList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Writes ShopAddress rows into shop_address in one transaction. Rows sharing an objectId become
  // readable together through getInsuranceCompanyAddressList.
  @Override
  public void insertInsuranceCompanyAddressList(final List<ShopAddress> insuranceCompanyList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfShopAddress.insert(insuranceCompanyList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Returns how many rows the DELETE removed, for example 4 if car_type held four rows and 0 if it
  // was empty. The statement is acquired before the transaction starts and released only after
  // endTransaction, so it goes back to the shared slot whether the delete succeeded or threw.
  @Override
  public int deleteCarTypeList() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteCarTypeList.acquire();
    __db.beginTransaction();
    try {
      // executeUpdateDelete reports the affected row count. That count becomes the result once the
      // transaction is marked successful.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Releasing lets the next call reuse the same compiled statement instead of compiling a new
      // one.
      __preparedStmtOfDeleteCarTypeList.release(_stmt);
    }
  }

  // Same acquire, delete, commit and release sequence for car_variant. It returns the number of
  // rows removed.
  @Override
  public int deleteCarVariantList() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteCarVariantList.acquire();
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteCarVariantList.release(_stmt);
    }
  }

  // Same sequence for insurance_broker. It returns 0 when the table was already empty.
  @Override
  public int deleteInsuranceBrokerList() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteInsuranceBrokerList.acquire();
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteInsuranceBrokerList.release(_stmt);
    }
  }

  // Same sequence for insurance_company. It returns the count of removed rows.
  @Override
  public int deleteInsuranceCompanyList() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteInsuranceCompanyList.acquire();
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteInsuranceCompanyList.release(_stmt);
    }
  }

  // Clears all of shop_address, across every objectId, with the same acquire and release pairing.
  @Override
  public int deleteInsuranceCompanyAddressList() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteInsuranceCompanyAddressList.acquire();
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteInsuranceCompanyAddressList.release(_stmt);
    }
  }

  // Reads every car_type row into a new list, in whatever order SQLite yields them, since the
  // query has no ORDER BY. An empty table gives an empty list, never null.
  @Override
  public List<CarTypeResponse> getCarTypeList() {
    final String _sql = "SELECT * FROM car_type";
    // No arguments are bound, so the count is 0. The pooled query object must be released
    // afterwards, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs the query without copying the cursor and without a cancellation signal. The cursor
    // stays open until the finally block closes it.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indices are resolved once, before the loop. A column missing from the result makes
      // getColumnIndexOrThrow throw IllegalArgumentException here, instead of producing wrong
      // values row by row.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfBrand = CursorUtil.getColumnIndexOrThrow(_cursor, "brand");
      final int _cursorIndexOfBrandId = CursorUtil.getColumnIndexOrThrow(_cursor, "brandId");
      final int _cursorIndexOfCarType = CursorUtil.getColumnIndexOrThrow(_cursor, "carType");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      final int _cursorIndexOfModel = CursorUtil.getColumnIndexOrThrow(_cursor, "model");
      final int _cursorIndexOfModelId = CursorUtil.getColumnIndexOrThrow(_cursor, "modelId");
      final int _cursorIndexOfScore = CursorUtil.getColumnIndexOrThrow(_cursor, "score");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "typeId");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
      final int _cursorIndexOfIsCheck = CursorUtil.getColumnIndexOrThrow(_cursor, "isCheck");
      // Presizing to getCount avoids regrowth. For zero rows the loop body never runs, and the
      // empty list is returned.
      final List<CarTypeResponse> _result = new ArrayList<CarTypeResponse>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CarTypeResponse _item;
        final Integer _tmpId;
        // The Integer id keeps NULL distinct from 0, matching the nullable binding in the insert
        // adapter.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        final String _tmp;
        // The raw string goes through toBrand to rebuild the BrandX1. A NULL column reaches the
        // converter as null, because getString returns null for NULL on the platform's SQLite
        // cursor.
        _tmp = _cursor.getString(_cursorIndexOfBrand);
        final BrandX1 _tmpBrand;
        _tmpBrand = __carTypeConverter.toBrand(_tmp);
        final Integer _tmpBrandId;
        if (_cursor.isNull(_cursorIndexOfBrandId)) {
          _tmpBrandId = null;
        } else {
          _tmpBrandId = _cursor.getInt(_cursorIndexOfBrandId);
        }
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfCarType);
        final CarTypeX _tmpCarType;
        // The carType text is rebuilt into a CarTypeX by the same converter instance that produced
        // it on insert.
        _tmpCarType = __carTypeConverter.toCarType(_tmp_1);
        final String _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfModel);
        final ModelX1 _tmpModel;
        _tmpModel = __carTypeConverter.toModel(_tmp_2);
        final Integer _tmpModelId;
        if (_cursor.isNull(_cursorIndexOfModelId)) {
          _tmpModelId = null;
        } else {
          _tmpModelId = _cursor.getInt(_cursorIndexOfModelId);
        }
        final Integer _tmpScore;
        if (_cursor.isNull(_cursorIndexOfScore)) {
          _tmpScore = null;
        } else {
          _tmpScore = _cursor.getInt(_cursorIndexOfScore);
        }
        final Integer _tmpStatus;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _tmpStatus = null;
        } else {
          _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        }
        final Integer _tmpTypeId;
        if (_cursor.isNull(_cursorIndexOfTypeId)) {
          _tmpTypeId = null;
        } else {
          _tmpTypeId = _cursor.getInt(_cursorIndexOfTypeId);
        }
        final String _tmpUpdatedAt;
        _tmpUpdatedAt = _cursor.getString(_cursorIndexOfUpdatedAt);
        final boolean _tmpIsCheck;
        final int _tmp_3;
        // isCheck is stored as an integer, so 1 reads back as true and 0 as false. Any other
        // nonzero value, such as 7, also reads as true.
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsCheck);
        _tmpIsCheck = _tmp_3 != 0;
        // The constructor arguments follow the column list in the insert adapter. A field added to
        // CarTypeResponse needs matching changes in createQuery, bind, the index lookups and this
        // call.
        _item = new CarTypeResponse(_tmpId,_tmpBrand,_tmpBrandId,_tmpCarType,_tmpCreatedAt,_tmpModel,_tmpModelId,_tmpScore,_tmpStatus,_tmpTypeId,_tmpUpdatedAt,_tmpIsCheck);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query released whether mapping succeeded or threw, so an
      // exception from a converter does not leak either one.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns at most one FleetDetails, mapped from the first row the cursor reports. The query has
  // no ORDER BY, so which row comes first when several are stored is not fixed by the SQL. An
  // empty table returns null.
  @Override
  public FleetDetails getFleetDetailsList() {
    final String _sql = "SELECT * FROM fleet_details";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfApplyAvat = CursorUtil.getColumnIndexOrThrow(_cursor, "applyAvat");
      final int _cursorIndexOfBillingAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "billingAddress");
      final int _cursorIndexOfBillingManager = CursorUtil.getColumnIndexOrThrow(_cursor, "billingManager");
      final int _cursorIndexOfBillingMgrId = CursorUtil.getColumnIndexOrThrow(_cursor, "billingMgrId");
      final int _cursorIndexOfBillingName = CursorUtil.getColumnIndexOrThrow(_cursor, "billingName");
      final int _cursorIndexOfBillingServiceTax = CursorUtil.getColumnIndexOrThrow(_cursor, "billingServiceTax");
      final int _cursorIndexOfBillingTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "billingTitle");
      final int _cursorIndexOfBillingVat = CursorUtil.getColumnIndexOrThrow(_cursor, "billingVat");
      final int _cursorIndexOfCityId = CursorUtil.getColumnIndexOrThrow(_cursor, "cityId");
      final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfFleetDealId = CursorUtil.getColumnIndexOrThrow(_cursor, "fleetDealId");
      final int _cursorIndexOfFleetLogo = CursorUtil.getColumnIndexOrThrow(_cursor, "fleetLogo");
      final int _cursorIndexOfFleetType = CursorUtil.getColumnIndexOrThrow(_cursor, "fleetType");
      final int _cursorIndexOfIsDemo = CursorUtil.getColumnIndexOrThrow(_cursor, "isDemo");
      final int _cursorIndexOfKeyAssistantManagerEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "keyAssistantManagerEmail");
      final int _cursorIndexOfKeyAssistantManagerName = CursorUtil.getColumnIndexOrThrow(_cursor, "keyAssistantManagerName");
      final int _cursorIndexOfKeyAssistantManagerNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "keyAssistantManagerNumber");
      final int _cursorIndexOfKeyMgrId = CursorUtil.getColumnIndexOrThrow(_cursor, "keyMgrId");
      final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "location");
      final int _cursorIndexOfLocationId = CursorUtil.getColumnIndexOrThrow(_cursor, "locationId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfPan = CursorUtil.getColumnIndexOrThrow(_cursor, "pan");
      final int _cursorIndexOfPrimaryContactEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "primaryContactEmail");
      final int _cursorIndexOfPrimaryContactName = CursorUtil.getColumnIndexOrThrow(_cursor, "primaryContactName");
      final int _cursorIndexOfPrimaryContactNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "primaryContactNumber");
      final int _cursorIndexOfSecondaryContactEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "secondaryContactEmail");
      final int _cursorIndexOfSecondaryContactName = CursorUtil.getColumnIndexOrThrow(_cursor, "secondaryContactName");
      final int _cursorIndexOfSecondaryContactNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "secondaryContactNumber");
      final int _cursorIndexOfSellerAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "sellerAddress");
      final int _cursorIndexOfSellerAddressId = CursorUtil.getColumnIndexOrThrow(_cursor, "sellerAddressId");
      final int _cursorIndexOfSellerGstin = CursorUtil.getColumnIndexOrThrow(_cursor, "sellerGstin");
      final int _cursorIndexOfSellerTin = CursorUtil.getColumnIndexOrThrow(_cursor, "sellerTin");
      final int _cursorIndexOfStateCode = CursorUtil.getColumnIndexOrThrow(_cursor, "stateCode");
      final int _cursorIndexOfTechMgrId = CursorUtil.getColumnIndexOrThrow(_cursor, "techMgrId");
      final int _cursorIndexOfTin = CursorUtil.getColumnIndexOrThrow(_cursor, "tin");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
      final int _cursorIndexOfPreventiveCar = CursorUtil.getColumnIndexOrThrow(_cursor, "preventiveCar");
      final int _cursorIndexOfGeneralCar = CursorUtil.getColumnIndexOrThrow(_cursor, "generalCar");
      final FleetDetails _result;
      // moveToFirst is false on an empty cursor, which sends control to the null result below.
      if(_cursor.moveToFirst()) {
        final int _tmpId;
        // id is read with getInt and no isNull check, in line with its unchecked binding on
        // insert.
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final Integer _tmpApplyAvat;
        if (_cursor.isNull(_cursorIndexOfApplyAvat)) {
          _tmpApplyAvat = null;
        } else {
          _tmpApplyAvat = _cursor.getInt(_cursorIndexOfApplyAvat);
        }
        final String _tmpBillingAddress;
        _tmpBillingAddress = _cursor.getString(_cursorIndexOfBillingAddress);
        final String _tmpBillingManager;
        _tmpBillingManager = _cursor.getString(_cursorIndexOfBillingManager);
        final Integer _tmpBillingMgrId;
        if (_cursor.isNull(_cursorIndexOfBillingMgrId)) {
          _tmpBillingMgrId = null;
        } else {
          _tmpBillingMgrId = _cursor.getInt(_cursorIndexOfBillingMgrId);
        }
        final String _tmpBillingName;
        _tmpBillingName = _cursor.getString(_cursorIndexOfBillingName);
        final String _tmpBillingServiceTax;
        _tmpBillingServiceTax = _cursor.getString(_cursorIndexOfBillingServiceTax);
        final String _tmpBillingTitle;
        _tmpBillingTitle = _cursor.getString(_cursorIndexOfBillingTitle);
        final String _tmpBillingVat;
        _tmpBillingVat = _cursor.getString(_cursorIndexOfBillingVat);
        final Integer _tmpCityId;
        if (_cursor.isNull(_cursorIndexOfCityId)) {
          _tmpCityId = null;
        } else {
          _tmpCityId = _cursor.getInt(_cursorIndexOfCityId);
        }
        final String _tmpCountry;
        _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final Integer _tmpFleetDealId;
        if (_cursor.isNull(_cursorIndexOfFleetDealId)) {
          _tmpFleetDealId = null;
        } else {
          _tmpFleetDealId = _cursor.getInt(_cursorIndexOfFleetDealId);
        }
        final String _tmpFleetLogo;
        _tmpFleetLogo = _cursor.getString(_cursorIndexOfFleetLogo);
        final Integer _tmpFleetType;
        if (_cursor.isNull(_cursorIndexOfFleetType)) {
          _tmpFleetType = null;
        } else {
          _tmpFleetType = _cursor.getInt(_cursorIndexOfFleetType);
        }
        // isDemo is read as a nullable Integer, so NULL stays null and any stored number comes
        // back unchanged.
        final Integer _tmpIsDemo;
        if (_cursor.isNull(_cursorIndexOfIsDemo)) {
          _tmpIsDemo = null;
        } else {
          _tmpIsDemo = _cursor.getInt(_cursorIndexOfIsDemo);
        }
        final String _tmpKeyAssistantManagerEmail;
        _tmpKeyAssistantManagerEmail = _cursor.getString(_cursorIndexOfKeyAssistantManagerEmail);
        final String _tmpKeyAssistantManagerName;
        _tmpKeyAssistantManagerName = _cursor.getString(_cursorIndexOfKeyAssistantManagerName);
        final String _tmpKeyAssistantManagerNumber;
        _tmpKeyAssistantManagerNumber = _cursor.getString(_cursorIndexOfKeyAssistantManagerNumber);
        final Integer _tmpKeyMgrId;
        if (_cursor.isNull(_cursorIndexOfKeyMgrId)) {
          _tmpKeyMgrId = null;
        } else {
          _tmpKeyMgrId = _cursor.getInt(_cursorIndexOfKeyMgrId);
        }
        final String _tmpLocation;
        _tmpLocation = _cursor.getString(_cursorIndexOfLocation);
        final Integer _tmpLocationId;
        if (_cursor.isNull(_cursorIndexOfLocationId)) {
          _tmpLocationId = null;
        } else {
          _tmpLocationId = _cursor.getInt(_cursorIndexOfLocationId);
        }
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpPan;
        _tmpPan = _cursor.getString(_cursorIndexOfPan);
        final String _tmpPrimaryContactEmail;
        _tmpPrimaryContactEmail = _cursor.getString(_cursorIndexOfPrimaryContactEmail);
        final String _tmpPrimaryContactName;
        _tmpPrimaryContactName = _cursor.getString(_cursorIndexOfPrimaryContactName);
        final String _tmpPrimaryContactNumber;
        _tmpPrimaryContactNumber = _cursor.getString(_cursorIndexOfPrimaryContactNumber);
        final String _tmpSecondaryContactEmail;
        _tmpSecondaryContactEmail = _cursor.getString(_cursorIndexOfSecondaryContactEmail);
        final String _tmpSecondaryContactName;
        _tmpSecondaryContactName = _cursor.getString(_cursorIndexOfSecondaryContactName);
        final String _tmpSecondaryContactNumber;
        _tmpSecondaryContactNumber = _cursor.getString(_cursorIndexOfSecondaryContactNumber);
        final String _tmpSellerAddress;
        _tmpSellerAddress = _cursor.getString(_cursorIndexOfSellerAddress);
        final Integer _tmpSellerAddressId;
        if (_cursor.isNull(_cursorIndexOfSellerAddressId)) {
          _tmpSellerAddressId = null;
        } else {
          _tmpSellerAddressId = _cursor.getInt(_cursorIndexOfSellerAddressId);
        }
        final String _tmpSellerGstin;
        _tmpSellerGstin = _cursor.getString(_cursorIndexOfSellerGstin);
        final String _tmpSellerTin;
        _tmpSellerTin = _cursor.getString(_cursorIndexOfSellerTin);
        final Integer _tmpStateCode;
        if (_cursor.isNull(_cursorIndexOfStateCode)) {
          _tmpStateCode = null;
        } else {
          _tmpStateCode = _cursor.getInt(_cursorIndexOfStateCode);
        }
        final Integer _tmpTechMgrId;
        if (_cursor.isNull(_cursorIndexOfTechMgrId)) {
          _tmpTechMgrId = null;
        } else {
          _tmpTechMgrId = _cursor.getInt(_cursorIndexOfTechMgrId);
        }
        final String _tmpTin;
        _tmpTin = _cursor.getString(_cursorIndexOfTin);
        final String _tmpUpdatedAt;
        _tmpUpdatedAt = _cursor.getString(_cursorIndexOfUpdatedAt);
        final String _tmpPreventiveCar;
        _tmpPreventiveCar = _cursor.getString(_cursorIndexOfPreventiveCar);
        final String _tmpGeneralCar;
        _tmpGeneralCar = _cursor.getString(_cursorIndexOfGeneralCar);
        // Forty constructor arguments, in the same order as the insert adapter's column list.
        // Adding or moving a field requires the same edit in both places.
        _result = new FleetDetails(_tmpId,_tmpApplyAvat,_tmpBillingAddress,_tmpBillingManager,_tmpBillingMgrId,_tmpBillingName,_tmpBillingServiceTax,_tmpBillingTitle,_tmpBillingVat,_tmpCityId,_tmpCountry,_tmpDescription,_tmpFleetDealId,_tmpFleetLogo,_tmpFleetType,_tmpIsDemo,_tmpKeyAssistantManagerEmail,_tmpKeyAssistantManagerName,_tmpKeyAssistantManagerNumber,_tmpKeyMgrId,_tmpLocation,_tmpLocationId,_tmpName,_tmpPan,_tmpPrimaryContactEmail,_tmpPrimaryContactName,_tmpPrimaryContactNumber,_tmpSecondaryContactEmail,_tmpSecondaryContactName,_tmpSecondaryContactNumber,_tmpSellerAddress,_tmpSellerAddressId,_tmpSellerGstin,_tmpSellerTin,_tmpStateCode,_tmpTechMgrId,_tmpTin,_tmpUpdatedAt,_tmpPreventiveCar,_tmpGeneralCar);
      } else {
        // Callers must handle null here. It is the only signal that no fleet_details row is
        // stored.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor and pooled query are freed on every path, including the null result and any
      // exception during mapping.
      _cursor.close();
      _statement.release();
    }
  }

  // Reads all car_variant rows into a list. An empty table gives an empty list.
  @Override
  public List<CarVariant> getCarVariantList() {
    final String _sql = "SELECT * FROM car_variant";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfBaseVariantId = CursorUtil.getColumnIndexOrThrow(_cursor, "baseVariantId");
      final int _cursorIndexOfBrandId = CursorUtil.getColumnIndexOrThrow(_cursor, "brandId");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      final int _cursorIndexOfFuelType = CursorUtil.getColumnIndexOrThrow(_cursor, "fuelType");
      final int _cursorIndexOfImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "imagePath");
      final int _cursorIndexOfIsBase = CursorUtil.getColumnIndexOrThrow(_cursor, "isBase");
      final int _cursorIndexOfIsTest = CursorUtil.getColumnIndexOrThrow(_cursor, "isTest");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
      final int _cursorIndexOfVariant = CursorUtil.getColumnIndexOrThrow(_cursor, "variant");
      final int _cursorIndexOfYome = CursorUtil.getColumnIndexOrThrow(_cursor, "yome");
      final int _cursorIndexOfYoms = CursorUtil.getColumnIndexOrThrow(_cursor, "yoms");
      final List<CarVariant> _result = new ArrayList<CarVariant>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CarVariant _item;
        final int _tmpId;
        // id is read as a plain int, matching its binding without a null branch.
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final Integer _tmpBaseVariantId;
        if (_cursor.isNull(_cursorIndexOfBaseVariantId)) {
          _tmpBaseVariantId = null;
        } else {
          _tmpBaseVariantId = _cursor.getInt(_cursorIndexOfBaseVariantId);
        }
        final Integer _tmpBrandId;
        if (_cursor.isNull(_cursorIndexOfBrandId)) {
          _tmpBrandId = null;
        } else {
          _tmpBrandId = _cursor.getInt(_cursorIndexOfBrandId);
        }
        final String _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
        final String _tmpFuelType;
        _tmpFuelType = _cursor.getString(_cursorIndexOfFuelType);
        final String _tmpImagePath;
        _tmpImagePath = _cursor.getString(_cursorIndexOfImagePath);
        // isBase keeps NULL as null rather than 0, so callers can tell an unset value from a
        // stored 0. isTest below is handled the same way.
        final Integer _tmpIsBase;
        if (_cursor.isNull(_cursorIndexOfIsBase)) {
          _tmpIsBase = null;
        } else {
          _tmpIsBase = _cursor.getInt(_cursorIndexOfIsBase);
        }
        final Integer _tmpIsTest;
        if (_cursor.isNull(_cursorIndexOfIsTest)) {
          _tmpIsTest = null;
        } else {
          _tmpIsTest = _cursor.getInt(_cursorIndexOfIsTest);
        }
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final Integer _tmpStatus;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _tmpStatus = null;
        } else {
          _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        }
        final String _tmpUpdatedAt;
        _tmpUpdatedAt = _cursor.getString(_cursorIndexOfUpdatedAt);
        final String _tmpVariant;
        _tmpVariant = _cursor.getString(_cursorIndexOfVariant);
        final String _tmpYome;
        _tmpYome = _cursor.getString(_cursorIndexOfYome);
        final String _tmpYoms;
        _tmpYoms = _cursor.getString(_cursorIndexOfYoms);
        // The constructor order matches the column list used when inserting car_variant rows.
        _item = new CarVariant(_tmpId,_tmpBaseVariantId,_tmpBrandId,_tmpCreatedAt,_tmpFuelType,_tmpImagePath,_tmpIsBase,_tmpIsTest,_tmpName,_tmpStatus,_tmpUpdatedAt,_tmpVariant,_tmpYome,_tmpYoms);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Reads all insurance_broker rows. Every column except id comes back as a String, including
  // addressId.
  @Override
  public List<InsuranceBroker> getInsuranceBrokerList() {
    final String _sql = "SELECT * FROM insurance_broker";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfAddressId = CursorUtil.getColumnIndexOrThrow(_cursor, "addressId");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      final int _cursorIndexOfKeyAssistantManagerEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "keyAssistantManagerEmail");
      final int _cursorIndexOfKeyAssistantManagerName = CursorUtil.getColumnIndexOrThrow(_cursor, "keyAssistantManagerName");
      final int _cursorIndexOfKeyAssistantManagerNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "keyAssistantManagerNumber");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfPrimaryContactEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "primaryContactEmail");
      final int _cursorIndexOfPrimaryContactName = CursorUtil.getColumnIndexOrThrow(_cursor, "primaryContactName");
      final int _cursorIndexOfPrimaryContactNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "primaryContactNumber");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
      final List<InsuranceBroker> _result = new ArrayList<InsuranceBroker>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final InsuranceBroker _item;
        final int _tmpId;
        // Only id is read as a number here. Each remaining field is copied straight from
        // getString.
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpAddressId;
        _tmpAddressId = _cursor.getString(_cursorIndexOfAddressId);
        final String _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
        final String _tmpKeyAssistantManagerEmail;
        _tmpKeyAssistantManagerEmail = _cursor.getString(_cursorIndexOfKeyAssistantManagerEmail);
        final String _tmpKeyAssistantManagerName;
        _tmpKeyAssistantManagerName = _cursor.getString(_cursorIndexOfKeyAssistantManagerName);
        final String _tmpKeyAssistantManagerNumber;
        _tmpKeyAssistantManagerNumber = _cursor.getString(_cursorIndexOfKeyAssistantManagerNumber);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpPrimaryContactEmail;
        _tmpPrimaryContactEmail = _cursor.getString(_cursorIndexOfPrimaryContactEmail);
        final String _tmpPrimaryContactName;
        _tmpPrimaryContactName = _cursor.getString(_cursorIndexOfPrimaryContactName);
        final String _tmpPrimaryContactNumber;
        _tmpPrimaryContactNumber = _cursor.getString(_cursorIndexOfPrimaryContactNumber);
        final String _tmpUpdatedAt;
        _tmpUpdatedAt = _cursor.getString(_cursorIndexOfUpdatedAt);
        // The constructor order matches the insurance_broker column list, from id through
        // updatedAt.
        _item = new InsuranceBroker(_tmpId,_tmpAddressId,_tmpCreatedAt,_tmpKeyAssistantManagerEmail,_tmpKeyAssistantManagerName,_tmpKeyAssistantManagerNumber,_tmpName,_tmpPrimaryContactEmail,_tmpPrimaryContactName,_tmpPrimaryContactNumber,_tmpUpdatedAt);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Reads all insurance_company rows. Each index, including the one for id, is looked up by name,
  // so id's third position in the table does not affect reading.
  @Override
  public List<InsuranceCompany> getInsuranceCompanyList() {
    final String _sql = "SELECT * FROM insurance_company";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfCompanyName = CursorUtil.getColumnIndexOrThrow(_cursor, "companyName");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTieUp = CursorUtil.getColumnIndexOrThrow(_cursor, "tieUp");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
      final List<InsuranceCompany> _result = new ArrayList<InsuranceCompany>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final InsuranceCompany _item;
        final String _tmpCompanyName;
        _tmpCompanyName = _cursor.getString(_cursorIndexOfCompanyName);
        final String _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpTieUp;
        _tmpTieUp = _cursor.getString(_cursorIndexOfTieUp);
        final String _tmpUpdatedAt;
        _tmpUpdatedAt = _cursor.getString(_cursorIndexOfUpdatedAt);
        // The constructor order is companyName, createdAt, id, tieUp, updatedAt, the same as the
        // adapter's column list.
        _item = new InsuranceCompany(_tmpCompanyName,_tmpCreatedAt,_tmpId,_tmpTieUp,_tmpUpdatedAt);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the shop_address rows whose objectId equals the argument. For example, objectID 12
  // returns every row stored with objectId 12, or an empty list if none match.
  @Override
  public List<ShopAddress> getInsuranceCompanyAddressList(final Integer objectID) {
    final String _sql = "SELECT * FROM shop_address where objectId = ?";
    // One placeholder, which the lines below fill at index 1.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null objectID is bound as NULL. Since objectId = NULL is never true in SQL, the result is
    // then an empty list.
    if (objectID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, objectID);
    }
    __db.assertNotSuspendingTransaction();
    // The bound argument is already in the query, so the cursor holds only matching rows, and the
    // loop needs no further filtering.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfAddress1 = CursorUtil.getColumnIndexOrThrow(_cursor, "address1");
      final int _cursorIndexOfAddress2 = CursorUtil.getColumnIndexOrThrow(_cursor, "address2");
      final int _cursorIndexOfAddressType = CursorUtil.getColumnIndexOrThrow(_cursor, "addressType");
      final int _cursorIndexOfBillingName = CursorUtil.getColumnIndexOrThrow(_cursor, "billingName");
      final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      final int _cursorIndexOfGstin = CursorUtil.getColumnIndexOrThrow(_cursor, "gstin");
      final int _cursorIndexOfLandmark = CursorUtil.getColumnIndexOrThrow(_cursor, "landmark");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfObjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "objectId");
      final int _cursorIndexOfObjectType = CursorUtil.getColumnIndexOrThrow(_cursor, "objectType");
      final int _cursorIndexOfPinCode = CursorUtil.getColumnIndexOrThrow(_cursor, "pinCode");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfStateCode = CursorUtil.getColumnIndexOrThrow(_cursor, "stateCode");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
      final List<ShopAddress> _result = new ArrayList<ShopAddress>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ShopAddress _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpAddress1;
        _tmpAddress1 = _cursor.getString(_cursorIndexOfAddress1);
        final String _tmpAddress2;
        _tmpAddress2 = _cursor.getString(_cursorIndexOfAddress2);
        final String _tmpAddressType;
        _tmpAddressType = _cursor.getString(_cursorIndexOfAddressType);
        final String _tmpBillingName;
        _tmpBillingName = _cursor.getString(_cursorIndexOfBillingName);
        final String _tmpCity;
        _tmpCity = _cursor.getString(_cursorIndexOfCity);
        final String _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
        final String _tmpGstin;
        _tmpGstin = _cursor.getString(_cursorIndexOfGstin);
        final String _tmpLandmark;
        _tmpLandmark = _cursor.getString(_cursorIndexOfLandmark);
        final String _tmpLatitude;
        _tmpLatitude = _cursor.getString(_cursorIndexOfLatitude);
        final String _tmpLongitude;
        _tmpLongitude = _cursor.getString(_cursorIndexOfLongitude);
        final Integer _tmpObjectId;
        // objectId is read as a nullable Integer. Every returned row matched a non-null argument,
        // so in practice it equals objectID.
        if (_cursor.isNull(_cursorIndexOfObjectId)) {
          _tmpObjectId = null;
        } else {
          _tmpObjectId = _cursor.getInt(_cursorIndexOfObjectId);
        }
        final String _tmpObjectType;
        _tmpObjectType = _cursor.getString(_cursorIndexOfObjectType);
        final String _tmpPinCode;
        _tmpPinCode = _cursor.getString(_cursorIndexOfPinCode);
        final String _tmpState;
        _tmpState = _cursor.getString(_cursorIndexOfState);
        final Integer _tmpStateCode;
        if (_cursor.isNull(_cursorIndexOfStateCode)) {
          _tmpStateCode = null;
        } else {
          _tmpStateCode = _cursor.getInt(_cursorIndexOfStateCode);
        }
        final String _tmpUpdatedAt;
        _tmpUpdatedAt = _cursor.getString(_cursorIndexOfUpdatedAt);
        // The constructor order mirrors the seventeen-column list in the shop_address insert
        // adapter.
        _item = new ShopAddress(_tmpId,_tmpAddress1,_tmpAddress2,_tmpAddressType,_tmpBillingName,_tmpCity,_tmpCreatedAt,_tmpGstin,_tmpLandmark,_tmpLatitude,_tmpLongitude,_tmpObjectId,_tmpObjectType,_tmpPinCode,_tmpState,_tmpStateCode,_tmpUpdatedAt);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The pooled query is released even when a cursor read throws, so its slot is not lost.
      _cursor.close();
      _statement.release();
    }
  }
}
