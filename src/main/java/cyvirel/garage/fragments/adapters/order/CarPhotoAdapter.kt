/*
 * Shows car photos in a RecyclerView, one item_car_photo row per CarImage. Each row loads its
 * picture with Glide from a uri or a reference, and shows or hides a delete button by the image's
 * hideDeleteButton flag. Tapping delete passes the row position and the oldPhotoAdapter number to
 * the NewPhotoListener, so a listener shared by several such adapters can tell which list the
 * request came from.
 */
package cyvirel.garage.fragments.adapters.order

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import cyvirel.garage.R
import cyvirel.garage.api.response.CarImage
import cyvirel.garage.interfaces.NewPhotoListener
import cyvirel.garage.utils.GlideApp

/**
 * oldPhotoAdapter is only passed back through deleteNewPhoto. The list is held as given and is
 * never reassigned inside this class.
 */
class CarPhotoAdapter(private var jobCardImagesList: List<CarImage>, internal var mPhotoListener: NewPhotoListener, internal var oldPhotoAdapter : Int ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return jobCardImagesList.size;
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_car_photo, parent, false);
        return MyViewHolder(view);
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as MyViewHolder).bind(jobCardImagesList[position], position);
    }

    inner class MyViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        fun bind(carImage: CarImage, pos: Int) {
            val img = itemView.findViewById<AppCompatImageView>(R.id.photo_view_iv)
            // Both branches set the visibility because row views are recycled. Setting only one
            // state would leave a reused row with the button state of its previous item.
            if(carImage.hideDeleteButton){
                itemView.findViewById<AppCompatImageView>(R.id.delete).visibility = View.INVISIBLE
            } else {
                itemView.findViewById<AppCompatImageView>(R.id.delete).visibility = View.VISIBLE
            }
            itemView.findViewById<AppCompatImageView>(R.id.delete).setOnClickListener {
                mPhotoListener.deleteNewPhoto(pos, oldPhotoAdapter)
            }
            // A non-empty imageUri takes priority. imageRef is used only when the uri is null or
            // empty. When both are absent, the view is cleared.
            if(carImage.imageUri.isNullOrEmpty()){
                if(carImage.imageRef != null){
                    GlideApp.with(img.context).load(carImage.imageRef).fitCenter().into(img)
                } else {
                    // Clearing cancels any pending Glide load for this reused view, and the null
                    // drawable removes the previous row's picture.
                    GlideApp.with(img.context).clear(img)
                    img.setImageDrawable(null)
                }

            } else {
                Glide.with(img.context).load(carImage.imageUri).into(img)

            }
        }
    }
}
