package dallenix.st.com.com.views.dialog

/**
 * Where the legal documents' versions are published: the stand-in server on this machine
 * (see README).
 */
object LegalConstants {
    const val legalUrl = "http://localhost:8089/legal/legal.xml"
}
