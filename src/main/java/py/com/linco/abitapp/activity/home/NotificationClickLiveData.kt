/*
 * Singleton function object whose each call returns a new, empty string MutableLiveData.
 */
package py.com.linco.abitapp.activity.home

import androidx.lifecycle.MutableLiveData

object NotificationClickLiveData : () -> MutableLiveData<String> {
    override fun invoke(): MutableLiveData<String> = MutableLiveData()
}
