/*
 * Builds a headless MicroEmulator device once per JVM, so that lcdui Image, Graphics and Font
 * calls and RMS RecordStore calls work outside a phone. init gives the device an EmulatorContext
 * with a no-UI display component and J2SE input, display and font parts, and that context loads
 * resources from the test class path. It then installs a Common emulator whose record stores live
 * in memory; tests call init before any lcdui or RMS use.
 */
package unnamed;

import java.io.InputStream;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

/** Sets up MicroEmulator headlessly: lcdui images/graphics/fonts and in-memory RecordStores. */
public final class Midp {
    private static boolean done;

    /**
     * Being synchronized, this lets concurrent first callers see done set by the first, so the
     * device is built only once.
     */
    public static synchronized void init() {
        if (done) return;
        // Set before the J2SE display and font objects below are created, so they can work with no
        // screen present.
        System.setProperty("java.awt.headless", "true");
        EmulatorContext context = new EmulatorContext() {
            private final DisplayComponent component = new NoUiDisplayComponent();
            private final InputMethod input = new J2SEInputMethod();
            private final DeviceDisplay display = new J2SEDeviceDisplay(this);
            private final FontManager fonts = new J2SEFontManager();
            public DisplayComponent getDisplayComponent() { return component; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return display; }
            public FontManager getDeviceFontManager() { return fonts; }
            public InputStream getResourceAsStream(String name) { return Midp.class.getResourceAsStream(name); }
            public boolean platformRequest(String url) { return false; }
        };
        try {
            DeviceFactory.setDevice(DeviceImpl.create(context, Midp.class.getClassLoader(), DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        Common emulator = new Common(context);
        // Record stores live only in memory, so saved data lasts only for this JVM run.
        emulator.setRecordStoreManager(new MemoryRecordStoreManager());
        MIDletBridge.setMicroEmulator(emulator);
        // Set last: if device creation throws, done stays false and a later call tries again.
        done = true;
    }
}
