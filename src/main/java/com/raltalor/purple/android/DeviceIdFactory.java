/*
 * Binds the DeviceIdManager type by resolving a PurpleDeviceIdManager and passing it to the
 * component's provideDeviceId, whose result must not be null.
 */
package com.raltalor.purple.android;

import com.raltalor.purple.android.core.PurpleDeviceIdManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import deviceid.DeviceIdManager;
import javax.inject.Provider;

public final class DeviceIdFactory implements Factory<DeviceIdManager> {
    private final AppComponent component;

    private final Provider<PurpleDeviceIdManager> managerProvider;

    public DeviceIdFactory(AppComponent component, Provider<PurpleDeviceIdManager> managerProvider) {
        this.component = component;
        this.managerProvider = managerProvider;
    }

    public static DeviceIdFactory create(AppComponent component,
                                         Provider<PurpleDeviceIdManager> managerProvider) {
        return new DeviceIdFactory(component, managerProvider);
    }

    public static DeviceIdManager provideDeviceId(AppComponent component, PurpleDeviceIdManager manager) {
        // checkNotNullFromProvides throws a NullPointerException if provideDeviceId returns null.
        return Preconditions.checkNotNullFromProvides(component.provideDeviceId(manager));
    }

    @Override
    public DeviceIdManager get() {
        // The manager is resolved on every call and nothing is stored here, so any sharing must
        // come from managerProvider or the component.
        return provideDeviceId(component, managerProvider.get());
    }
}
