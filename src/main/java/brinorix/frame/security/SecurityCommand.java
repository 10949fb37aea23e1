/*
 * Runs an interactive console menu that AES-encrypts or decrypts single lines of text typed by the
 * user. main sets the language file name and the form, and init loads the language XML before
 * running the read loop in initComm, which dispatches to encryptionComm or decryptComm until the
 * user quits. Every prompt is looked up through getLanguage by form and key, so the language must
 * be loaded first or prompts print as empty text. One Scanner over System.in is shared by the loop
 * and both commands.
 */
package brinorix.frame.security;

import brinorix.frame.exception.LanguageException;
import brinorix.frame.exception.SecuritysException;
import brinorix.frame.file.FileManager;
import brinorix.frame.resource.factory.LanguageFactory;
import brinorix.frame.resource.inter.Language;

import java.security.Key;
import java.util.Scanner;

/**
 * 命令行加密解密工具，对输入的文本进行 AES 加密和解密
 *
 */
public class SecurityCommand {

	private String talk = "zh_cn";

	private String form = "security";

	private boolean runFlag = true;

	private Scanner scanner = null;

	private Language language = null;

	public String getTalk() {
		return talk;
	}

	public void setTalk(String talk) {
		this.talk = talk;
	}

	public String getForm() {
		return form;
	}

	public void setForm(String form) {
		this.form = form;
	}

	/**
	 * flag true ends the output with a line break; false leaves the cursor on the prompt line for
	 * input.
	 */
	private void print(String info, boolean flag) {
		if (flag) {
			System.out.println(info);
		} else {
			System.out.print(info);
		}
	}

	private void printComm(String form, String set, boolean flag) {
		String info = getLanguage(form, set);
		// Language entries store line breaks as the literal text /r/n, which is turned here into a
		// real CRLF.
		info = info.replace("/r/n", "\r\n");
		print(info, flag);
	}

	private void encryptionComm() {

		printComm(form, "comm_encry_pass", false);
		String password = scanner.nextLine();
		printComm(form, "comm_encry_text", false);
		String text = scanner.nextLine();

		if (text != null && !text.equals("")) {
			try {
				// getAESKey returns null unless the password is exactly 16 ASCII bytes.
				Key key = SecurityUtil.getAESKey(password);
				String data = SecurityUtil.encryptionAES(key, text);
				printComm(form, "comm_encry_data", false);
				print(data, true);
			} catch (SecuritysException e) {
				printComm(form, "comm_encry_error", false);
				print(e.getMessage(), true);
			}
		} else {
			printComm(form, "comm_encry_null", true);
		}

	}

	private void decryptComm() {

		printComm(form, "comm_decry_pass", false);
		String password = scanner.nextLine();
		printComm(form, "comm_decry_text", false);
		String text = scanner.nextLine();

		if (text != null && !text.equals("")) {
			try {
				Key key = SecurityUtil.getAESKey(password);
				String data = SecurityUtil.decryptAES(key, text);
				printComm(form, "comm_decry_data", false);
				print(data, true);
			} catch (SecuritysException e) {
				printComm(form, "comm_decry_error", false);
				print(e.getMessage(), true);
			}
		} else {
			printComm(form, "comm_decry_null", true);
		}

	}

	private void startComm() {
		runFlag = true;
		printComm(form, "comm_init", true);
	}

	private void quitComm() {
		runFlag = false;
		printComm(form, "comm_quit", true);
		if (scanner != null) {
			scanner.close();
		}
	}

	private void helpComm() {
		printComm(form, "comm_help", true);
	}

	private void chooseComm() {
		printComm(form, "comm_choose", false);
	}

	/**
	 * Returns an empty string when no language is loaded, and falls back to the key name itself
	 * when the entry is missing or empty.
	 */
	private String getLanguage(String form, String set) {
		String str = "";
		if (language != null) {
			str = language.getForm(form, set, "value");
			if (str == null || str.equals("")) {
				str = set;
			}
		}
		return str;
	}

	public void init() {
		try {
			// If loading the language throws, the stack trace prints and the menu loop never
			// starts.
			initTalk();
			initComm();
		} catch (LanguageException e) {
			e.printStackTrace();
		}
	}

	public void close() {
		quitComm();
	}

	private void initTalk() throws LanguageException {
		String file = FileManager.getAddress(getClass()) + "language/" + talk + ".xml";

		language = LanguageFactory.getDom4jLanguage();
		language.load(file);
	}

	public void initComm() {

		startComm();

		helpComm();
		chooseComm();

		scanner = new Scanner(System.in);

		String input = scanner.nextLine();

		// Input 0 reprints help, 1 leaves the loop, and 2 and 3 run encryption and decryption; any
		// other input just reprompts.
		while (runFlag) {
			if (input.equals("0")) {
				helpComm();
			} else if (input.equals("1")) {
				break;
			} else if (input.equals("2")) {
				encryptionComm();
			} else if (input.equals("3")) {
				decryptComm();
			}
			chooseComm();
			input = scanner.nextLine();
		}

		quitComm();
	}

	public static void main(String[] args) {
		SecurityCommand command = new SecurityCommand();
		if (args != null) {
			if (args.length >= 1) {
				command.setTalk(args[0]);
			}
			if (args.length >= 2) {
				command.setForm(args[1]);
			}
		}
		command.init();
	}

}
