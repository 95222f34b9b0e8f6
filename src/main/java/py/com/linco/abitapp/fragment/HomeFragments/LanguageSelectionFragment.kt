/*
 * Lets the user choose between English and Spanish. When the view is created, the option for the
 * current locale gets a green check without a restart. A tap marks the tapped option, clears the
 * other, saves the choice and sets the locale through LocaleManager, then replaces the hosting
 * HomeActivity with a fresh one. Both the first marking and a tap go through setUiOnClick, and
 * isNavigate is what tells them apart.
 */
package py.com.linco.abitapp.fragment.HomeFragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import kotlinx.android.synthetic.main.fragment_language_selection.view.*

import py.com.linco.abitapp.R
import py.com.linco.abitapp.activity.home.HomeActivity
import py.com.linco.abitapp.base.BaseFragment
import py.com.linco.abitapp.helpers.HelperMethod
import py.com.linco.abitapp.helpers.LocaleManager

class LanguageSelectionFragment: BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_language_selection, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        requireView().txtEnglish.setOnClickListener {
            setUiOnClick(requireView().txtEnglish , requireView().txtSpenish,true)
        }
        requireView().txtSpenish.setOnClickListener {
            setUiOnClick(requireView().txtSpenish , requireView().txtEnglish,true)
        }
    }
    private fun initView(){
        // Any stored language other than LANGUAGE_SPENISH, including one never set, is shown as
        // English.
        if (LocaleManager.getLanguage(requireContext()) == LocaleManager.LANGUAGE_SPENISH) {
            setUiOnClick(requireView().txtSpenish , requireView().txtEnglish,false)
        }else{
            setUiOnClick(requireView().txtEnglish , requireView().txtSpenish,false)
        }
    }
    /**
     * Also runs from initView with isNavigate false, so opening the screen writes the preference
     * and sets the locale again, even when nothing changed.
     */
    private fun setUiOnClick(txtSelected: TextView, txtUnSelected: TextView, isNavigate:Boolean){
        txtSelected.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.ic_right_green,0)
        txtUnSelected.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0)
        // Stores the label shown on screen, not the LocaleManager constant, so the saved value
        // follows whatever the layout or current translation displays.
        HelperMethod.setPreference(requireContext(), "language",txtSelected.text.toString())
        // This is a comparison of view identity, so any TextView other than txtEnglish is treated
        // as Spanish.
        if (txtSelected == requireView().txtEnglish){
            LocaleManager.setNewLocale(requireContext(), LocaleManager.LANGUAGE_ENGLISH)
        }else{
            LocaleManager.setNewLocale(requireContext(), LocaleManager.LANGUAGE_SPENISH)
        }
        // Restart the home screen so the new locale is applied
        if (isNavigate){
            val intent = Intent(getContext(), HomeActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            (context as HomeActivity).finish()
            requireContext().startActivity(intent)
        }

    }

}
