package com.ixvizo.pfys.host;

import com.ixvizo.pfys.testing.BackendTest;
import com.ixvizo.pfys.testing.Device;
import com.ixvizo.pfys.testing.Phone;
import com.ixvizo.pfys.ui.StartActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * The host's part of the start command: launches the app from its launcher activity against the
 * backend stand-in, prints each screen, and takes a user's commands from standard input:
 * tap ID|TEXT [N], type ID TEXT, scroll ID|TEXT, swipe ID|TEXT up|down|left|right, hold ID|TEXT SECONDS,
 * photo, enter ID, back, wait, screen, quit; after each, the toasts shown meanwhile. The phone's album
 * holds three photos, its camera and microphone are the host's (testing/Device).
 */
public class Session extends BackendTest {
	@Test
	public void run() throws Exception {
		Device.gallery("1.jpg", "2.jpg", "3.jpg");
		Phone phone = new Phone();
		phone.launch(StartActivity.class);
		phone.pass(3000);
		System.out.print(phone.screen());
		phone.toasts().forEach(toast -> System.out.println("toast: " + toast));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null) {
			String[] words = line.trim().split(" ", 3);
			try {
				switch (words[0]) {
				case "tap":
					String key = line.trim().substring(4);
					int space = key.lastIndexOf(' ');
					if (space > 0 && key.substring(space + 1).matches("[1-9][0-9]*") && phone.find(key) == null) {
						phone.tap(key.substring(0, space), Integer.parseInt(key.substring(space + 1)));
					} else {
						phone.tap(key);
					}
					break;
				case "type":
					phone.type(words[1], words.length > 2 ? words[2] : "");
					break;
				case "scroll":
					phone.scroll(line.trim().substring(7));
					break;
				case "swipe":
					String target = line.trim().substring(6);
					phone.swipe(target.substring(0, target.lastIndexOf(' ')), target.substring(target.lastIndexOf(' ') + 1));
					break;
				case "hold":
					String held = line.trim().substring(5), name = held.substring(0, held.lastIndexOf(' '));
					Device.holdToTalk(phone, name, (long) (Double.parseDouble(held.substring(name.length() + 1)) * 1000), Device.SOUND);
					break;
				case "photo":
					Device.takePhoto(phone);
					break;
				case "enter":
					phone.enter(words[1]);
					break;
				case "back":
					phone.back();
					break;
				case "wait":
					phone.pass(2000);
					break;
				case "screen":
				case "":
					break;
				case "quit":
					return;
				default:
					System.out.println("commands: tap ID|TEXT [N], type ID TEXT, scroll ID|TEXT, swipe ID|TEXT up|down|left|right, hold ID|TEXT SECONDS, photo, enter ID, back, wait, screen, quit");
					continue;
				}
				phone.pass(500);
			} catch (AssertionError | RuntimeException e) {
				System.out.println("! " + e.getMessage());
			}
			phone.toasts().forEach(toast -> System.out.println("toast: " + toast));
			if (phone.top() == null) {
				System.out.println("(the app has closed)");
				return;
			}
			System.out.print(phone.screen());
		}
	}
}
