package com.ixvizo.pfys.host;

import com.ixvizo.pfys.testing.BackendTest;
import com.ixvizo.pfys.testing.Phone;
import com.ixvizo.pfys.ui.StartActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * The host's part of the start command: launches the app from its launcher activity against the
 * backend stand-in, prints each screen, and takes a user's commands from standard input:
 * tap ID|TEXT, type ID TEXT, back, wait, screen, quit.
 */
public class Session extends BackendTest {
	@Test
	public void run() throws Exception {
		Phone phone = new Phone();
		phone.launch(StartActivity.class);
		phone.pass(3000);
		System.out.print(phone.screen());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null) {
			String[] words = line.trim().split(" ", 3);
			try {
				switch (words[0]) {
				case "tap":
					phone.tap(line.trim().substring(4));
					break;
				case "type":
					phone.type(words[1], words.length > 2 ? words[2] : "");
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
					System.out.println("commands: tap ID|TEXT, type ID TEXT, back, wait, screen, quit");
					continue;
				}
				phone.pass(500);
			} catch (AssertionError | RuntimeException e) {
				System.out.println("! " + e.getMessage());
			}
			if (phone.top() == null) {
				System.out.println("(the app has closed)");
				return;
			}
			System.out.print(phone.screen());
		}
	}
}
