/*
 * Provides a builder for Intents aimed at RecorridoFirebaseMessagingService_, the concrete class
 * that gets started. Each intent(context) call returns a new builder, and its ServiceIntentBuilder
 * parent builds the Intent.
 */
package cl.recorrido.booking.service;

import android.content.Context;

import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class RecorridoFirebaseMessagingService_
    extends RecorridoFirebaseMessagingService
{

    public static RecorridoFirebaseMessagingService_.IntentBuilder_ intent(Context context) {
        return new RecorridoFirebaseMessagingService_.IntentBuilder_(context);
    }

    public static class IntentBuilder_
        extends ServiceIntentBuilder<RecorridoFirebaseMessagingService_.IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, RecorridoFirebaseMessagingService_.class);
        }

    }

}
