package com.l99.wwere.zone;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.junit.Test;

import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.security.Security;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

@org.junit.runner.RunWith(TlsProbeTest.Runner.class)
public class TlsProbeTest {
	public static class Runner extends org.robolectric.RobolectricTestRunner {
		public Runner(Class<?> c) throws org.junit.runners.model.InitializationError { super(c); }
		@Override
		protected org.robolectric.internal.bytecode.InstrumentationConfiguration createClassLoaderConfig(org.junit.runners.model.FrameworkMethod m) {
			return new org.robolectric.internal.bytecode.InstrumentationConfiguration.Builder(super.createClassLoaderConfig(m)).doNotAcquirePackage("org.apache.http").build();
		}
	}
	@Test
	public void probe() throws Exception {
		townhost.Host.setUp();
		System.out.println("IMPL " + org.apache.http.conn.scheme.SchemeSocketFactory.class.isAssignableFrom(org.apache.http.conn.ssl.SSLSocketFactory.class));
		System.out.println("SSF " + org.apache.http.conn.ssl.SSLSocketFactory.class.getProtectionDomain().getCodeSource() + " " + org.apache.http.conn.ssl.SSLSocketFactory.class.getClassLoader());
		System.out.println("SSSF " + org.apache.http.conn.scheme.SchemeSocketFactory.class.getProtectionDomain().getCodeSource() + " " + org.apache.http.conn.scheme.SchemeSocketFactory.class.getClassLoader());
		System.out.println("providers " + java.util.Arrays.toString(Security.getProviders()));
		System.setProperty("javax.net.ssl.trustStore", "/tmp/aapt-i5/cell.p12");
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(new FileInputStream("/tmp/aapt-i5/cell.p12"), "changeit".toCharArray());
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
		kmf.init(ks, "changeit".toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
		ctx.init(kmf.getKeyManagers(), null, null);
		HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("www.google.com"), 443), 0);
		s.setHttpsConfigurator(new HttpsConfigurator(ctx));
		s.createContext("/loc/json", ex -> { byte[] b = "{\"location\":{\"latitude\":1.25,\"longitude\":2.0,\"accuracy\":900}}".getBytes(); ex.sendResponseHeaders(200, b.length); ex.getResponseBody().write(b); ex.close(); });
		s.start();
		DefaultHttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost("https://www.google.com/loc/json");
		post.setEntity(new StringEntity("{}"));
		HttpResponse resp = client.execute(post);
		System.out.println("RESP " + EntityUtils.toString(resp.getEntity()));
		s.stop(0);
	}
}
