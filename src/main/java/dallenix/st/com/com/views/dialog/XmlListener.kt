/*
 * Callback that receives the shared legal-document list from XmlParse.getData.
 */
package dallenix.st.com.com.views.dialog

interface XmlListener {
    fun getData(list: MutableList<XmlData>)
}
