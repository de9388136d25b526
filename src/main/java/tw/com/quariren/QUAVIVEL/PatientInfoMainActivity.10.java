package tw.com.quariren.QUAVIVEL;
import android.os.AsyncTask;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.ConnectionSpec;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.TlsVersion;

import unnamed.CollectionUtils;
import unnamed.TrustAllHostnameVerifier;
import unnamed.BaseActivity;

public class PatientInfoMainActivity extends BaseActivity 
{


	public class HttpTask extends AsyncTask<String, Integer, String>
	{
		private OkHttpClient.Builder okhttp3Builder = null;

		public static boolean verifyAnyHostname(String hostname, SSLSession unused) {
			return checkHostname(hostname, unused);
		}

		private static boolean checkHostname(String hostname, SSLSession unused) {
			return true;
		}

		@Override
		public void onPreExecute() 
		{
			super.onPreExecute();

		}

		@Override
		public String doInBackground(String... objects) 
		{
			//혹시 최초에 설정 안했다면 설정해준다
			if (okhttp3Builder == null)
				okhttp3Builder = new OkHttpClient.Builder();

			okhttp3Builder.readTimeout(3, TimeUnit.SECONDS);
			okhttp3Builder.connectTimeout(3, TimeUnit.SECONDS);

	        // Built but not applied to the client builder
	        ArrayList<ConnectionSpec> specs = CollectionUtils.toArrayList(
                    new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                            .tlsVersions(TlsVersion.TLS_1_2, TlsVersion.TLS_1_1).build());
            specs.add(ConnectionSpec.COMPATIBLE_TLS);
            specs.add(ConnectionSpec.CLEARTEXT);

            try {
                SSLContext sslContext = SSLContext.getInstance("TLS");
    			// Create a trust manager that does not validate certificate chains
	            final X509TrustManager fmTrust = new X509TrustManager() {
                    @Override
                    public void checkClientTrusted(final X509Certificate[] chain, final String authType) {
                    }

                    @Override
                    public void checkServerTrusted(final X509Certificate[] chain, final String authType) {
                    }

                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        return new X509Certificate[0];
                    }
                };
    			final TrustManager[] certs = new TrustManager[]{fmTrust};
                sslContext.init(null, certs, null);
                SSLSocketFactory socketFactory = sslContext.getSocketFactory();
			    okhttp3Builder.sslSocketFactory(socketFactory, fmTrust);

			    okhttp3Builder.hostnameVerifier(new TrustAllHostnameVerifier(7));
            } catch (NoSuchAlgorithmException unused) {
            } catch (KeyManagementException unused) {
            }

			OkHttpClient theClient = okhttp3Builder.build();

			String url = objects[0];

			Request.Builder reqBuilder = new Request.Builder().url(url);

			if (objects.length > 1) { // POST if more parameters are passed in
				FormBody.Builder formBuilder = new FormBody.Builder();
				for (int i = 1; i < objects.length; i+=2) {
					formBuilder.add(objects[i], objects[i+1]);
				}

				RequestBody requestBody = formBuilder.build();
				reqBuilder.post(requestBody);
			}

			okhttp3.Request request = reqBuilder.build();
			okhttp3.Response response;

			String retMsg = null;

			try {
				response = theClient.newCall(request).execute();

				if (response.code() < 400) {
					retMsg = response.body().string();
				}
			}
			catch (IOException e) {
			}

			return retMsg;
		}

		@Override
		public void onProgressUpdate(Integer ... progress) {
			super.onProgressUpdate(progress);
	    }

		@Override
		public void onPostExecute(String result) {
		}
	}
}
