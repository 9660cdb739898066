/*
 * Starts on a resizable 176×220 device and grows the display to 240×320 the way MicroEmulator
 * does. It checks that every registered state got the new size and that the next frame centres the
 * background, leaving (10, 10) black.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceDisplayImpl;
import org.microemu.device.impl.Rectangle;

public class ResizeTest {
	@Test
	public void sizeChangedGivesEveryStateTheNewSize() throws Exception {
		Phone.start("--resizableDevice", "176", "220");
		// What MicroEmulator does when its window is resized.
		DeviceDisplayImpl display = (DeviceDisplayImpl) DeviceFactory.getDevice().getDeviceDisplay();
		display.setDisplayRectangle(new Rectangle(0, 0, 240, 320));
		MIDletBridge.getMIDletAccess().getDisplayAccess().sizeChanged();
		Phone.settle();
		for (int i = 0; i < StateManager.stateCount; i++) {
			assertEquals(240, StateManager.states[i].width);
			assertEquals(320, StateManager.states[i].height);
		}
		// The old image is 176×220, so an image of the new size is needed for the pixel checks.
		Phone.screen = Image.createImage(240, 320);
		Phone.frame();
		assertEquals("the background is centred on the new size", Phone.BACKGROUND, Phone.pixel(120, 50));
		assertEquals(0, Phone.pixel(10, 10));
	}
}
