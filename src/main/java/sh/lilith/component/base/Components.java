/*
 * Maps each Api key to the Component it created, in insertion order, and passes each activity
 * lifecycle call to every component in that order. An activity calls Builder.withComponent once
 * per feature, then build. After that it forwards its own create, result, configuration, destroy
 * and orientation-request calls here. getComponent returns the instance made by a given Api.
 */
package sh.lilith.component.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The components an activity uses, each made by its Api for a listener and fed the activity's
 * lifecycle calls.
 */
public class Components {
    /**
     * This is the builder's own map, not a copy, so later withComponent calls on that builder show
     * up here too.
     */
    public final Map<Api<?, ?>, Component> components;

    public Components(Map<Api<?, ?>, Component> components) {
        this.components = components;
    }

    public interface Api<C extends Component, L> {
        C create(L listener);
    }

    public static class Component {
        public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
        }

        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        }

        public void onActivityConfigurationChanged(Activity activity, Configuration newConfig) {
        }

        public void onActivityDestroy(Activity activity) {
        }

        public void onActivitySetRequestedOrientation(Activity activity, int requestedOrientation) {
        }
    }

    public static class Builder {
        public final Map<Api<?, ?>, Component> components = new LinkedHashMap<>();

        public Builder(Activity activity) {
        }

        public <C extends Component, L> Builder withComponent(Api<C, L> api, L listener) {
            // The Api is the key, so adding the same Api twice replaces the first component but
            // keeps its original place in the order.
            components.put(api, api.create(listener));
            return this;
        }

        public Components build() {
            return new Components(components);
        }
    }

    @SuppressWarnings("unchecked")
    public <C extends Component> C getComponent(Api<C, ?> api) {
        // Returns null for an Api that was never added. The unchecked cast holds because
        // withComponent stores, under each Api, only what that Api created.
        return (C) components.get(api);
    }

    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
        for (Component component : components.values()) {
            component.onActivityCreate(activity, savedInstanceState);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (Component component : components.values()) {
            component.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void onActivityConfigurationChanged(Activity activity, Configuration newConfig) {
        for (Component component : components.values()) {
            component.onActivityConfigurationChanged(activity, newConfig);
        }
    }

    public void onActivityDestroy(Activity activity) {
        for (Component component : components.values()) {
            component.onActivityDestroy(activity);
        }
    }

    public void onActivitySetRequestedOrientation(Activity activity, int requestedOrientation) {
        for (Component component : components.values()) {
            component.onActivitySetRequestedOrientation(activity, requestedOrientation);
        }
    }
}
