/*
 * Fetches an XML list of legal document releases from a URL, keeps the two known documents in a
 * shared in-memory list, and hands that list to a listener. When the list is empty, getData starts
 * a worker thread. On that thread, parseXml reads Release elements into XmlData items.
 * versionCompare then checks each item against the version saved in preferences, downloads newer
 * text through saveFile and points url at the local copy. If fetching or parsing fails,
 * doException fills the list with built-in entries. Once mListData has entries, later calls return
 * it at once, while a fetch reports through the worker thread.
 */
package dallenix.st.com.com.controller.net

import android.content.Context
import android.util.Log

import com.quavorio.hkconnectplus.storage.HKConnectPreferences

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.StringTokenizer

import dallenix.st.com.com.views.dialog.XmlData
import dallenix.st.com.com.views.dialog.XmlListener

import kotlin.concurrent.thread

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

object XmlParse {
    private val TAG = XmlParse::class.java.simpleName
    /**
     * The most recent listener given to getData; doException reports to this one, so a later call
     * replaces the listener that a pending failure reaches.
     */
    private var mListener: XmlListener? = null

    /**
     * Shared cache returned to listeners; it stays empty until a fetch finishes, and its emptiness
     * is what makes getData fetch again.
     */
    private var mListData: MutableList<XmlData> = mutableListOf()

    fun getData(context: Context, url: String, listener: XmlListener?) {
        mListener = listener
        if (mListData.isEmpty()) {
            // Parsing, version checks and downloads all run here, so no network I/O happens on the
            // caller's thread.
            thread {
                val list = parseXml(url)
                if (list != null) {
                    // versionCompare adds its results into mListData, so the listener receives the
                    // shared cache rather than the parsed list.
                    versionCompare(context, list)
                    if (listener != null) {
                        listener.getData(mListData)
                    }
                } else {
                    // A null from parseXml means the connection or parsing failed.
                    doException()
                }
            }
        } else {
            if (listener != null) {
                listener.getData(mListData)
            }
        }
    }


    internal fun doException() {
        // Replaces any partial content with fixed 1.0.0 entries whose url is empty, so callers
        // still get one entry per document; the file names match those versionCompare assigns.
        mListData.clear()
        mListData.add(XmlData("EULA_JBLConnect", "1.0.0", "", "EULA_JBLConnect_Android.txt"))
        mListData.add(XmlData("PrivacyPolicy", "1.0.0", "", "PrivacyPolicy.txt"))

        mListener?.getData(mListData)
    }


    /**
     * Returns null on a connection or parse failure, or an empty list when there are no Release
     * elements. Each Release start tag must carry the name as its first attribute and the version
     * as its second; its text content becomes the url.
     */
    internal fun parseXml(url: String): List<XmlData>? {
        var list = mutableListOf<XmlData>()
        try {
            val url = URL(url)
            val urlConn = url.openConnection() as HttpURLConnection
            urlConn.connectTimeout = 10 * 1000
            urlConn.connect()

            try {
                val xmlPullParserFactory = XmlPullParserFactory.newInstance()
                val xmlPullParser = xmlPullParserFactory.newPullParser()
                // A null encoding lets the parser detect the encoding from the stream itself.
                xmlPullParser.setInput(urlConn.inputStream, null)
                var eventCode = xmlPullParser.eventType
                var value = StringBuilder()
                var data = XmlData("", "", "", "")
                while(eventCode != XmlPullParser.END_DOCUMENT ) {
                    when(eventCode) {
                        XmlPullParser.START_TAG -> {
                            if (xmlPullParser.name.equals("Release", ignoreCase = true)) {
                                // A new object for each Release keeps items already added to the
                                // list from being overwritten by later elements.
                                data = XmlData("", "", "", "")
                                data.name = xmlPullParser.getAttributeValue(0)
                                data.version = xmlPullParser.getAttributeValue(1)
                            }
                            // Every start tag clears the buffer, so a Release's url is the text
                            // after its last child start tag; for example, a Release wrapping
                            // <Url>a</Url> gives "a".
                            value.setLength(0)
                        }
                        XmlPullParser.END_TAG -> {
                            if (xmlPullParser.name == "Release") {
                                data.url = value.toString()
                                list.add(data)
                            }
                        }
                        XmlPullParser.TEXT -> {
                            // Each text chunk is trimmed and appended without a separator, which
                            // drops the indentation between elements.
                            value.append(xmlPullParser.getText().trim { it <= ' ' })
                        }
                    }
                    eventCode = xmlPullParser.next()
                }
                // Reached only after END_DOCUMENT, so a list is returned only for a fully read
                // document.
                return list
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                urlConn.disconnect()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return null
    }


    /**
     * Only the two known document names are cached. The new version is stored, and url becomes the
     * local path, only when the remote version is newer and its download succeeds.
     */
    internal fun versionCompare(context: Context, list: List<XmlData>?) {
        if (list != null) {
            for (item in list) {
                when (item.name) {
                    "EULA_JBLConnect" -> {
                        // An empty stored version makes isVerChanged return false, so nothing
                        // downloads until a version such as 1.0.0 has been seeded.
                        val ver = HKConnectPreferences.getString(context, "EULA_JBLConnect", "")
                        // saveFile runs only when the remote version is newer; for example, stored
                        // 1.0.0 against remote 1.1.0 downloads into the app's files directory.
                        if (isVerChanged(item.version, ver) && saveFile(item.url, context.getFilesDir().getPath() + File.separator + "EULA_JBLConnect_Android.txt", context)) {
                            HKConnectPreferences.putString(context, "EULA_JBLConnect", item.version)
                            item.url = context.getFilesDir().getPath() + File.separator + "EULA_JBLConnect_Android.txt"
                        }
                        // The file name is set either way, so the listener sees it even when url
                        // still holds the remote address.
                        item.file = "EULA_JBLConnect_Android.txt"
                        // contains compares all four fields through data-class equality, so only
                        // an identical entry is skipped.
                        if (!mListData.contains(item)) {
                            mListData.add(item)
                        }
                    }
                    "PrivacyPolicy" -> {
                        val ver = HKConnectPreferences.getString(context, "PrivacyPolicy", "")
                        if (isVerChanged(item.version, ver) && saveFile(item.url, context.getFilesDir().getPath() + File.separator + "PrivacyPolicy.txt", context)) {
                            HKConnectPreferences.putString(context, "PrivacyPolicy", item.version)
                            item.url = context.getFilesDir().getPath() + File.separator + "PrivacyPolicy.txt"
                        }
                        item.file = "PrivacyPolicy.txt"
                        if (!mListData.contains(item)) {
                            mListData.add(item)
                        }
                    }
                    else -> {
                    }
                }
            }
        }
    }

    // True when the "major.minor.patch" liveVersion is newer than currentVersion
    private fun isVerChanged(liveVersion: String, currentVersion: String): Boolean {
        // Example: "1.2.0" against "1.1.9" gives true. Equal versions give false. "1.0" or a
        // non-numeric part leaves a null or fails toInt, which gives false. Parts after the third
        // are not compared.
        val live = arrayOfNulls<String>(3)
        val current = arrayOfNulls<String>(3)

        var counter = 0
        val st = StringTokenizer(liveVersion, ".")
        while (st.hasMoreTokens() && counter < live.size) {
            live[counter++] = st.nextToken()
        }
        counter = 0
        val st1 = StringTokenizer(currentVersion, ".")
        while (st1.hasMoreTokens() && counter < current.size) {
            current[counter++] = st1.nextToken()
        }

        var result = false
        try {
            if(live[0]!!.toInt() > current[0]!!.toInt()) {
                result = true
            } else if (live[0]!!.toInt() == current[0]!!.toInt()) {
                if (live[1]!!.toInt() > current[1]!!.toInt()) {
                    result = true
                } else if (live[1]!!.toInt() == current[1]!!.toInt()) {
                    if (live[2]!!.toInt() > current[2]!!.toInt()) {
                        result = true
                    }
                }
            }
        } catch (e: Exception) {
            result = false
        }

        return result
    }


    /**
     * Writes only on HTTP 200, one byte per read call. Returns whether the file was saved.
     */
    private fun saveFile(surl: String, strFile: String, context: Context): Boolean {
        Log.i("saveFile =", "$surl, $strFile")
        val file = File(strFile)
        var urlConnection: HttpURLConnection? = null
        var fos: FileOutputStream? = null
        var saved = false
        try {
            val url = URL(surl)
            urlConnection = url.openConnection() as HttpURLConnection
            // Reading responseCode already opens the connection and sends the request;
            // HttpURLConnection ignores connect() on an already connected instance.
            val responseCode = urlConnection!!.responseCode
            if (HttpURLConnection.HTTP_OK == responseCode) {
                urlConnection.connect()
                val inputStream = urlConnection.inputStream
                // FileOutputStream replaces any earlier copy at this path.
                fos = FileOutputStream(file)

                var c = inputStream.read()
                while (c != -1) {
                    fos.write(c)
                    c = inputStream.read()
                }

                inputStream.close()
                fos.close()
                // saved becomes true only after the whole stream is copied and closed; an
                // IOException during the copy leaves it false.
                saved = true
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            if (urlConnection != null) urlConnection?.disconnect()
            fos?.close()

            // A new legal document version requires the user to agree again
            if (saved) HKConnectPreferences.setBoolean("legal_info_agreed", false, context)
        }
        return saved
    }
}
