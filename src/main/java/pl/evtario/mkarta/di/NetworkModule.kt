/*
 * Sets up the app's HTTP stack as Koin singletons. A Moshi instance with custom type adapters, an
 * OkHttp builder and a Retrofit instance combine to produce MkartaService. The builder adds fixed
 * headers to every outgoing request. When the bundled PKCS12 client certificate loads, the builder
 * also presents that certificate over TLS while trusting the platform's default CAs. okHttpClient
 * then adds timeouts and builds the client, and Retrofit uses that client with the base URL string
 * resource.
 */
package pl.evtario.mkarta.di

import android.content.Context
import android.content.res.Resources
import com.squareup.moshi.Moshi
import java.io.IOException
import java.math.BigDecimal
import java.security.GeneralSecurityException
import java.security.KeyManagementException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.UnrecoverableKeyException
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import java.util.Arrays
import java.util.Locale
import java.util.UUID
import java.util.concurrent.TimeUnit
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSession
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.koin.dsl.module
import org.threeten.bp.LocalDateTime
import pl.evtario.mkarta.R
import pl.evtario.mkarta.api.MkartaService
import pl.evtario.mkarta.api.moshi.BigDecimalAdapter
import pl.evtario.mkarta.api.moshi.DateAdapter
import pl.evtario.mkarta.api.moshi.LocalDateTimeAdapter
import pl.evtario.mkarta.api.moshi.UUIDAdapter
import pl.calnovan.HASH
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * Both timeouts are in seconds and are converted to Long in okHttpClient.
 */
const val CONNECTION_TIMEOUT_SECONDS: Int = 20
const val CONNECTION_READ_TIMEOUT_SECONDS = 20

/**
 * Initialising the default-algorithm factory with a null KeyStore makes it use the system CA
 * store. Anything other than exactly one X509TrustManager raises IllegalStateException, and a
 * GeneralSecurityException becomes an AssertionError, so callers never receive null.
 */
private fun systemDefaultTrustManager(): X509TrustManager {
    try {
        val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        trustManagerFactory.init(null as KeyStore?)
        val trustManagers = trustManagerFactory.trustManagers
        if (trustManagers.size == 1 && trustManagers[0] is X509TrustManager) {
            return trustManagers[0] as X509TrustManager
        } else {
            throw IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers))
        }
    } catch (e: GeneralSecurityException) {
        throw AssertionError()
    }
}

private fun trustEveryoneManager() = object : X509TrustManager {
    override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {
    }

    override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {
    }

    override fun getAcceptedIssuers(): Array<X509Certificate> {
        return arrayOf()
    }
}

/**
 * Returns only a builder, and okHttpClient adds the timeouts later. The same trust manager goes
 * both into the SSLContext and into sslSocketFactory, because OkHttp expects the pair to match.
 * When no socket factory can be built, OkHttp's default TLS setup stays in place, without a client
 * certificate.
 */
fun httpClientBuilder(resources: Resources) = OkHttpClient.Builder().apply {
    // As a network interceptor, this runs for every request actually sent over the network,
    // including redirects and retries.
    this.addNetworkInterceptor {
        proceedWithHeaders(resources, it, it.request())
    }

    val trustManager = systemDefaultTrustManager()
    val sslSocketFactory: SSLSocketFactory? =
        getSSLSocketFactory(resources, trustManager)
    if (sslSocketFactory != null) {
        this.sslSocketFactory(sslSocketFactory, trustManager)
    }
}

private fun proceedWithHeaders(
    resources: Resources,
    chain: Interceptor.Chain,
    request: Request
): Response {
    // The key is recomputed from the api_pass resource on every request.
    val key = HASH.md5(resources.getString(R.string.api_pass))
    // addHeader appends rather than replaces, so a header the request already has is sent twice.
    // Accept-Language is the language code of the default locale at call time, for example "pl".
    return chain.proceed(
        request.newBuilder()
            .addHeader("Accept-Language", Locale.getDefault().language)
            .addHeader("Content-Type", "application/json")
            .addHeader("KEY", key)
            .addHeader("Source", "4")
            .build()
    )
}

private fun okHttpClientHostnameVerifier(hostname: String, session: SSLSession): Boolean {
    return true
}

// Builds a socket factory that presents the client certificate stored as a PKCS12 raw resource.
fun getSSLSocketFactory(resources: Resources, tm: TrustManager): SSLSocketFactory? {
    val stream = resources.openRawResource(R.raw.evtario)
    var sslContext: SSLContext? = null
    try {
        val certPass = resources.getString(R.string.cert_pass)
        val keyStore = KeyStore.getInstance("PKCS12")
        // The same cert_pass string unlocks both the keystore and its private key in kmf.init.
        keyStore.load(stream, certPass.toCharArray())
        val kmf = KeyManagerFactory
            .getInstance("X509")
        kmf.init(keyStore, certPass.toCharArray())
        val km = kmf.keyManagers
        sslContext = SSLContext.getInstance("TLS")
        // A null SecureRandom makes the context use its default randomness source.
        sslContext.init(km, arrayOf(tm), null)
    } catch (e: IOException) {
        e.printStackTrace()
    } catch (e: NoSuchAlgorithmException) {
        e.printStackTrace()
    } catch (e: CertificateException) {
        e.printStackTrace()
    } catch (e: KeyStoreException) {
        e.printStackTrace()
    } catch (e: KeyManagementException) {
        e.printStackTrace()
    } catch (e: UnrecoverableKeyException) {
        e.printStackTrace()
    }

    // Returns null whenever loading the keystore or initialising the context threw, because those
    // exceptions are only printed.
    return sslContext?.socketFactory
}

fun getBaseUrl(context: Context) : String {
    // Retrofit's baseUrl rejects a URL whose path does not end with "/", so this resource must end
    // with one.
    return context.getString(R.string.base_url)
}

/**
 * Retrofit tries converter factories in the order they were added. String and primitive bodies
 * therefore go through the scalars converter, and everything else goes to Moshi; swapping the
 * order would let Moshi claim String bodies.
 */
fun retrofit(url: String, client: OkHttpClient, moshi: Moshi) = Retrofit.Builder()
    .client(client)
    .addConverterFactory(ScalarsConverterFactory.create())
    .addConverterFactory(MoshiConverterFactory.create(moshi))
    .baseUrl(url)
    .build()


/**
 * The reified type lets callers write retrofitService<MkartaService>(retrofit) without passing a
 * Class.
 */
inline fun <reified T : Any> retrofitService(retrofit: Retrofit) : T = retrofit.create(T::class.java)

fun okHttpClient(context: Context, builder: OkHttpClient.Builder) : OkHttpClient {
    return builder
        .connectTimeout(CONNECTION_TIMEOUT_SECONDS.toLong(), TimeUnit.SECONDS)
        .readTimeout(CONNECTION_READ_TIMEOUT_SECONDS.toLong(), TimeUnit.SECONDS)
        .build()
}

fun moshi() : Moshi {
    // Only the LocalDateTime adapter is wrapped in nullSafe, so a JSON null becomes null before
    // that adapter is reached. DateAdapter is passed as an object, which Moshi registers through
    // its annotated conversion methods.
    return Moshi.Builder()
        .add(LocalDateTime::class.java, LocalDateTimeAdapter().nullSafe())
        .add(BigDecimal::class.java, BigDecimalAdapter())
        .add(UUID::class.java, UUIDAdapter())
        .add(DateAdapter())
        .build()
}

/**
 * Each single is created lazily on first request and then reused. Each get() resolves by the
 * expected parameter type: Resources, Context, OkHttpClient.Builder, OkHttpClient and Moshi.
 */
val networkModule = module {
    single { moshi() }
    single { httpClientBuilder(
        get()
    )}
    single { okHttpClient(
        get(),
        get()
    )}

    single {
        retrofit(
            getBaseUrl(get()),
            get(),
            get()
        )
    }

    single {
        get<Retrofit>().create(MkartaService::class.java)
    }
}
