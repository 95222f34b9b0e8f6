/*
 * Runnable that dismisses the observer's HomeActivity alert dialog; PropertiesPopUpObserver posts
 * it with a delay.
 */
package py.com.linco.abitapp.activity.home

class DismissAlertRunnable(val observer: PropertiesPopUpObserver) : Runnable {
    override fun run() {
        observer.activity.mAlertDialog.dismiss()
    }

}
