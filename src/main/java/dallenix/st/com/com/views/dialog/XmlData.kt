/*
 * One legal document entry: name, version, url, file name.
 */
package dallenix.st.com.com.views.dialog

data class XmlData (var name: String, var version: String, var url: String, var file: String)
