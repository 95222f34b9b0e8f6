/*
 * Reacts to a chosen property. It saves the property's id, currency symbol and location id, its
 * first user and the property itself to preferences. It then reads the user and property back from
 * preferences into HomeActivity's fields. After that it rebuilds the tabs in the order icons,
 * layout, checked tab. The activity's alert dialog is closed by a DismissAlertRunnable posted 200
 * ms later.
 */
package py.com.linco.abitapp.activity.home

import android.os.Handler
import androidx.lifecycle.Observer
import py.com.linco.abitapp.helpers.HelperMethod
import py.com.linco.abitapp.model.PropertyModel
import py.com.linco.abitapp.model.UserModel

class PropertiesPopUpObserver(val activity: HomeActivity) :
    Observer<PropertyModel> {


    override fun onChanged(propertyModel: PropertyModel) {

        // The non-null assertions throw if the id, currency symbol or location id is null, and
        // user[0] needs a non-empty user list.
        HelperMethod.setPreference(activity, "property_id", propertyModel.id!!)
        HelperMethod.setPreference(activity, "currency", propertyModel.currency_symbol!!)
        HelperMethod.setPreference(activity, "location_id", propertyModel.location_id!!)
        HelperMethod.setPreferenceObject(
            activity,
            "loggedin_user_data",
            propertyModel.user[0]
        )
        HelperMethod.setPreferenceObject(activity, "property", propertyModel)
        activity.user =
            HelperMethod.getPreferenceObjectJson(
                activity,
                "loggedin_user_data",
                UserModel::class.java
            ) as UserModel
        activity.propertyObj =
            HelperMethod.getPreferenceObjectJson(
                activity,
                "property",
                PropertyModel::class.java
            ) as PropertyModel

        activity.setUpIconsForTabs()
        activity.setTabLayout()
        activity.setCheckedTab()

        // The delay lets the tab changes apply before the dialog closes.
        Handler().postDelayed(
            DismissAlertRunnable(this),
            200
        )
    }


}
