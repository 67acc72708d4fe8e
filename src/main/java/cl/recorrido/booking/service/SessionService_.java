/*
 * Provides one shared SessionService whose three loading steps run on background threads.
 * getInstance_ builds it once from the application context, and init_ fills in the API service,
 * authentication service, user info and traveler manager from their own shared instances. Each
 * overridden step queues a task that calls the parent's code, so the parent's loadUserData returns
 * before the steps finish. The parent's synchronized counter then decides which thread notifies
 * the handler.
 */
package cl.recorrido.booking.service;

import android.content.Context;

import cl.recorrido.booking.models.UserInfo_;
import cl.recorrido.booking.profile.TravelerManager_;
import cl.recorrido.booking.search.service.AuthentificationSetvice_;
import cl.recorrido.booking.util.ComplitedHandler;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SessionService_
   extends SessionService
{

   private Context context_;
   private Object rootFragment_;

   private SessionService_(Context context) {
       context_ = context;
   }

   private SessionService_(Context context, Object rootFragment) {
       context_ = context;
       rootFragment_ = rootFragment;
   }

   public static SessionService_ getInstance_(Context context) {
      if (instance_ == null) {
         OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
         instance_ = new SessionService_(context.getApplicationContext());
         instance_.init_();
         OnViewChangedNotifier.replaceNotifier(previousNotifier);
      }
      return instance_;
   }

   private static SessionService_ instance_;

   private void init_() {
      // Takes the same shared API service as the rest of the app, so its access token and session
      // state are also used here.
      apiService = RecorridoAPIService_.getInstance_(context_);
      authService = AuthentificationSetvice_.getInstance_(context_);
      userInfo = UserInfo_.getInstance_(context_);
      travelerManager = TravelerManager_.getInstance_(context_);
   }

   @Override
   protected void associateWithCurrentUser(final ComplitedHandler complitedHandler) {
      // The task has an empty id, no delay and an empty serial, so it runs as soon as a pool
      // thread is free, alongside the other two steps.
      BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
         @Override
         public void execute() {
            try {
               SessionService_.super.associateWithCurrentUser(complitedHandler);
            } catch (Throwable e) {
               // A step that throws never reaches its complited call, so the handler passed in is
               // not notified by that step.
               Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
            }
         }
      });
   }

   @Override
   protected void loadAndParseAvatar(final ComplitedHandler complitedHandler) {
      BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
         @Override
         public void execute() {
            try {
               SessionService_.super.loadAndParseAvatar(complitedHandler);
            } catch (Throwable e) {
               Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
            }
         }
      });
   }

   @Override
   protected void syncTravelers(final ComplitedHandler complitedHandler) {
      BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
         @Override
         public void execute() {
            try {
               SessionService_.super.syncTravelers(complitedHandler);
            } catch (Throwable e) {
               Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
            }
         }
      });
   }

}
