package py.com.linco.abitapp.interfaces

/**
 * Implemented by every fragment placed in HomeActivity's pager; called when its tab is selected.
 */
interface OnTabChangeInterface {
    fun onTabClickEvent()
}
