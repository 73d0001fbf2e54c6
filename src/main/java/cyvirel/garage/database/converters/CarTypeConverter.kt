package cyvirel.garage.database.converters

import androidx.room.TypeConverter
import com.google.gson.Gson
import cyvirel.garage.api.createorder.BrandX1
import cyvirel.garage.api.createorder.CarTypeX
import cyvirel.garage.api.createorder.ModelX1

/**
 * Stores the brand, car type and model of a car_type row as Gson JSON text. A null object is
 * stored as NULL and a NULL column reads back as null.
 */
class CarTypeConverter {

    private val gson = Gson()

    @TypeConverter
    fun fromBrand(brand: BrandX1?): String? = brand?.let { gson.toJson(it) }

    @TypeConverter
    fun toBrand(value: String?): BrandX1? = value?.let { gson.fromJson(it, BrandX1::class.java) }

    @TypeConverter
    fun fromCarType(carType: CarTypeX?): String? = carType?.let { gson.toJson(it) }

    @TypeConverter
    fun toCarType(value: String?): CarTypeX? = value?.let { gson.fromJson(it, CarTypeX::class.java) }

    @TypeConverter
    fun fromModel(model: ModelX1?): String? = model?.let { gson.toJson(it) }

    @TypeConverter
    fun toModel(value: String?): ModelX1? = value?.let { gson.fromJson(it, ModelX1::class.java) }
}
