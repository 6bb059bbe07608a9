/*
 * Robolectric runner for every test and the start (test scope): the sandbox leaves org.apache.http
 * to the test class path, and the stand-in loyalty server runs once per JVM.
 */
package com.dalberix.ciloyalty.standin;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * android-all 15 carries its own (Android-legacy) copies of a few org.apache.http classes
 * (conn.ssl.SSLSocketFactory, conn.scheme.SocketFactory, params.HttpParams, ...). The sandbox
 * class loader prefers android-all, so httpclient 4.5's DefaultClientConnectionOperator meets
 * Android's SSLSocketFactory and fails with IncompatibleClassChangeError. Not acquiring
 * org.apache.http makes the sandbox delegate the whole package to the test class path
 * (httpclient 4.5.14 / httpcore 4.4.16, which the pom lists before android-all).
 *
 * doNotAcquireClass(...) is there as well because InstrumentationConfiguration.equals/hashCode
 * ignore packagesToNotAcquire: without a class entry, a sandbox already built by a plain
 * RobolectricTestRunner test in the same JVM would be reused and the fix silently lost.
 *
 * LoyaltyServer (with its nested classes, hence the package prefix) is not acquired either, so
 * that tests inside the sandbox see the one server this runner started, not a second copy.
 */
public class LoyaltyTestRunner extends RobolectricTestRunner {
	public LoyaltyTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		LoyaltyServer.start();
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.")
				.doNotAcquireClass("org.apache.http.conn.ssl.SSLSocketFactory")
				.doNotAcquirePackage(LoyaltyServer.class.getName())
				.doNotAcquireClass(LoyaltyServer.class.getName())
				.build();
	}
}
