/*
 * Decides which screen follows startup. It seeds default stored versions for the two legal
 * documents and starts the XmlParse fetch. It then opens the dashboard if the legal information
 * was agreed, or the legal information screen otherwise. The agreed flag is read right away
 * without waiting for the fetch, so a reset made by saveFile that finishes after this check takes
 * effect only on a later call. Both branches of the connectivity check make the same navigation
 * choice.
 */
package dallenix.st.com.com.views.dialog

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager

import com.quavorio.hkconnectplus.storage.HKConnectPreferences
import com.quavorio.hkconnectplus.ui.activities.DashboardActivity
import com.quavorio.hkconnectplus.ui.activities.LegalInformationActivity

import dallenix.st.com.com.controller.net.XmlParse

object LegalApi {

    /**
     * context must be an Activity, because both navigation paths cast it and finish it.
     */
    fun legalApiInit(context: Context) {
        dataInit(context)

        if (isConnectionAvailable(context)) {
            XmlParse.getData(context, LegalConstants.legalUrl, object: XmlListener {
                override fun getData(list: MutableList<XmlData>) {
                    for (xmlData in list) {
                        if (xmlData.name.equals("EULA_JBLConnect", true)) {
                        }
                    }
                }
            })

            XmlParse.getData(context, LegalConstants.legalUrl, object: XmlListener {
                override fun getData(list: MutableList<XmlData>) {
                    for (xmlData in list) {
                        if (xmlData.name.equals("PrivacyPolicy", true)) {
                        }
                    }
                }
            })

            if (HKConnectPreferences.getBoolean("legal_info_agreed", context)) {
                goDiscoveryPage(context)
            } else {
                goLegalInfoPage(context)
            }
        } else {
            if (HKConnectPreferences.getBoolean("legal_info_agreed", context)) {
                goDiscoveryPage(context)
            } else {
                goLegalInfoPage(context)
            }
        }
    }


    private fun dataInit(context: Context) {
        // Seeds 1.0.0 only when no value is stored, so a version saved after a download is kept.
        if (HKConnectPreferences.getString(context, "EULA_JBLConnect", null) == null) {
            HKConnectPreferences.putString(context, "EULA_JBLConnect", "1.0.0")
        }

        if (HKConnectPreferences.getString(context, "PrivacyPolicy", null) == null) {
            HKConnectPreferences.putString(context, "PrivacyPolicy", "1.0.0")
        }

        // A null listener makes this call only fill the shared cache and download newer documents.
        XmlParse.getData(context, LegalConstants.legalUrl, null)
    }


    /**
     * Returns false when the service lookup throws or when no active network is connected.
     */
    private fun isConnectionAvailable(context: Context): Boolean {
        var result = false
        try {
            val connMgr = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = connMgr?.activeNetworkInfo

            if (activeNetwork!= null && activeNetwork.isConnected) {
                result = true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result
    }



    /**
     * finish() closes the current activity after the next one starts, so back navigation does not
     * return to it.
     */
    private fun goDiscoveryPage(context: Context) {
        val intent = Intent()
        intent.setClass(context, DashboardActivity::class.java)
        context.startActivity(intent)
        (context as Activity).finish()
    }

    private fun goLegalInfoPage(context: Context) {
        val intent = Intent()
        intent.setClass(context, LegalInformationActivity::class.java)
        context.startActivity(intent)
        (context as Activity).finish()
    }
}
