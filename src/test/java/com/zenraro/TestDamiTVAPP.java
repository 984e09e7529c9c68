package com.zenraro;

/**
 * The application the tests run (robolectric.properties): the app's own, which also cancels its requests still
 * in flight when Robolectric ends a test, so that no reply of this test is delivered while the next one starts, and
 * closes its databases.
 */
public class TestDamiTVAPP extends DamiTVAPP {

    @Override
    public void onTerminate() {
        try {
            ApiTestSupport.dropRequests();
            ApiTestSupport.closeDatabases();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onTerminate();
    }
}
