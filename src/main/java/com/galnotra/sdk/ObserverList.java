package com.galnotra.sdk;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Observers with the Handler each is called on (the main looper unless given). */
public class ObserverList<T extends SDKObserver> {
  private final Map<T, Handler> observers = new ConcurrentHashMap<>();

  public void addObserver(T observer) {
    addObserver(observer, null);
  }

  public void addObserver(T observer, Handler handler) {
    if (observer != null) {
      observers.put(observer, handler != null ? handler : new Handler(Looper.getMainLooper()));
    }
  }

  public void removeObserver(T observer) {
    if (observer != null) {
      observers.remove(observer);
    }
  }

  public void notifyObservers(final int type, final Object... args) {
    for (Map.Entry<T, Handler> entry : observers.entrySet()) {
      final T observer = entry.getKey();
      entry.getValue().post(new Runnable() {
        @Override
        public void run() {
          observer.onUpdate(type, args);
        }
      });
    }
  }

  /** An event type without arguments (Java picks this for an int before boxing it to Object). */
  public void notifyObservers(int type) {
    notifyObservers(type, new Object[0]);
  }

  public void notifyObservers(final Object data) {
    for (Map.Entry<T, Handler> entry : observers.entrySet()) {
      final T observer = entry.getKey();
      entry.getValue().post(new Runnable() {
        @Override
        public void run() {
          observer.onUpdate(data);
        }
      });
    }
  }
}
