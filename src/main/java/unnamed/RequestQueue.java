/*
 * Runs network requests from the game screen one at a time on a worker thread started by the
 * constructor. Each queue method appends one entry to four parallel vectors and wakes the worker.
 * The worker takes the oldest entry under the lock, does the blocking GameEngine work outside it,
 * and reports to the MainScreen listener that queued it. Arguments travel as one '|'-joined string
 * that run splits again per op code. Once shutdown is called the worker makes no more callbacks
 * and leaves queued entries unrun.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.HttpConnection;

public final class RequestQueue implements Runnable{
	private volatile boolean stopped = false; // set to stop the worker thread
	// op codes are compared by identity, so each one is its own instance
	private static final Integer OP_DOWNLOAD = new Integer(-1);
	private static final Integer OP_NICKNAME = new Integer(-2);
	private static final Integer OP_QUERY_INT = new Integer(-4);
	private static final Integer OP_RECOMMEND = new Integer(-5);
	private static final Integer OP_REGISTER_USER = new Integer(-6);
	private static final Integer OP_ADD_SCORE = new Integer(-7);
	private static final Integer OP_ADD_SCORE_QUIET = new Integer(-8);

	static {
		new Integer(-3);
	}

	/**
	 * Index i of opCodes, listeners, payloads and requestIds together describes one request, so
	 * every add and remove touches all four under the object's lock.
	 */
	private Vector opCodes = new Vector();
	private Vector listeners = new Vector();
	private Vector payloads = new Vector();
	private Vector requestIds = new Vector();
	/**
	 * Shared by all instances; the first request gets id 1.
	 */
	private static int requestCounter = 0;

	public RequestQueue() {
		// start new thread to handle communications
		new Thread(this).start();
	}

	public final synchronized void queueNicknameRequest(MainScreen listener) {
		opCodes.addElement(OP_NICKNAME);
		listeners.addElement(listener);
		payloads.addElement(null);
		requestIds.addElement(new Integer(++requestCounter));
		notify();
	}

	public final synchronized void queueIntQuery(int value, String text,
			MainScreen listener) {
		opCodes.addElement(OP_QUERY_INT);
		listeners.addElement(listener);
		String payload = Integer.toString(value);
		// Payload is "value" or "value|text", e.g. 5 and "fun" give "5|fun"; run splits at the
		// first '|', so text may itself contain '|'.
		if (text != null) {
			payload = new StringBuffer().append(payload).append("|").append(text)
					.toString();
		}

		payloads.addElement(payload);
		requestIds.addElement(new Integer(++requestCounter));
		notify();
	}

	public final synchronized void queueDownload(String name, int id,
			MainScreen listener) {
		opCodes.addElement(OP_DOWNLOAD);
		listeners.addElement(listener);
		// run splits at the first '|' and parses the rest as the id, so the name must contain no
		// '|'.
		payloads.addElement(new StringBuffer().append(name).append("|").append(
				String.valueOf(id)).toString());
		requestIds.addElement(new Integer(++requestCounter));
		notify();
	}

	public final synchronized void queueRegisterUser(String first, String second,
			MainScreen listener) {
		opCodes.addElement(OP_REGISTER_USER);
		listeners.addElement(listener);
		// run splits at the last '|', so even with a null second, a first such as "a|b" arrives as
		// first "a" and second "b".
		if (second != null) {
			first = new StringBuffer().append(first).append("|")
					.append(second).toString();
		}

		payloads.addElement(first);
		requestIds.addElement(new Integer(++requestCounter));
		notify();
	}

	public final synchronized int queueAddScore(int score, String name,
			String details, MainScreen listener) {
		opCodes.addElement(OP_ADD_SCORE);
		listeners.addElement(listener);
		// Builds "score|name" or "score|name|details", e.g. 1200, "Ann", "lv3" give
		// "1200|Ann|lv3"; run ends the name at the second '|', so a '|' inside name pushes its
		// tail into details.
		String payload = new StringBuffer().append(String.valueOf(score))
				.append("|").append(name).toString();
		if (details != null) {
			payload = new StringBuffer().append(payload).append("|").append(details)
					.toString();
		}

		payloads.addElement(payload);
		requestIds.addElement(new Integer(++requestCounter));
		notify();
		return requestCounter;
	}

	/**
	 * Same payload as queueAddScore; only the op code differs, which makes run report success and
	 * stay silent on failure.
	 */
	public final synchronized int queueAddScoreQuiet(int score, String name,
			String details, MainScreen listener) {
		opCodes.addElement(OP_ADD_SCORE_QUIET);
		listeners.addElement(listener);
		String payload = new StringBuffer().append(String.valueOf(score))
				.append("|").append(name).toString();
		if (details != null) {
			payload = new StringBuffer().append(payload).append("|").append(details)
					.toString();
		}

		payloads.addElement(payload);
		requestIds.addElement(new Integer(++requestCounter));
		notify();
		return requestCounter;
	}

	public final synchronized void queueRecommendRequest(MainScreen listener) {
		opCodes.addElement(OP_RECOMMEND);
		listeners.addElement(listener);
		payloads.addElement(null);
		requestIds.addElement(new Integer(++requestCounter));
		notify();
	}

	/**
	 * stopped is set before notify so the worker, woken from wait, sees it and returns; it is
	 * volatile because run also reads it outside the lock.
	 */
	public final void shutdown() {
		stopped = true;
		synchronized (this) {
			notify();
		}

	}

	public final void run() {
		while (true) {
			while (!stopped) {
				Integer opCode;
				MainScreen listener;
				String payload;
				synchronized (this) {
					// wait for request
					while (opCodes.size() == 0) {
						try {
							wait();
						} catch (InterruptedException e) {
						}
						if (stopped) {
							return;
						}
					}

					// Takes index 0, so requests run in the order they were queued.
					opCode = (Integer) opCodes.elementAt(0);
					listener = (MainScreen) listeners.elementAt(0);
					payload = (String) payloads.elementAt(0);
					((Integer) requestIds.elementAt(0)).intValue();
					// remove request
					opCodes.removeElementAt(0);
					listeners.removeElementAt(0);
					payloads.removeElementAt(0);
					requestIds.removeElementAt(0);
				}

				// From here the work runs outside the lock, so callers can keep queueing while a
				// request waits on the network; listener callbacks run on this worker thread.
				if (opCode == OP_DOWNLOAD) {
					int separator = payload.indexOf("|");
					String name = payload.substring(0, separator);
					int id = Integer.parseInt(payload.substring(separator + 1));
					DataInputStream input = GameEngine.getHighScore(id, 10,
							name);
					if (input != null) {
						GameEngine entries = new GameEngine();
						// A result above -1 counts as success; continue skips the error callback
						// below, so at most one callback is made.
						if (entries.readEntries(input) > -1 && !stopped) {
							listener.showEntries(entries);
							continue;
						}
					}

					if (!stopped) {
						listener.showEntriesError();
					}
				} else if (opCode == OP_NICKNAME) {
					StringBuffer nickname = new StringBuffer();
					int result = GameEngine.lookupUserProp("nickname", nickname);
					if (!stopped) {
						if (result > 0) {
							listener.showNickname(nickname.toString());
						} else {
							listener.showNicknameError(result);
						}
					}
				} else if (opCode != OP_ADD_SCORE && opCode != OP_ADD_SCORE_QUIET) {
					if (opCode == OP_REGISTER_USER) {
						int separator = payload.lastIndexOf('|');
						String second = null;
						if (separator >= 0) {
							String first = payload.substring(0, separator);
							second = payload.substring(separator + 1);
							payload = first;
						}

						StringBuffer response = new StringBuffer();
						int result = GameEngine.registerUser(payload, second, response);
						if (!stopped) {
							String message = response.toString();
							if (result > 0) {
								listener.showRegisterSuccess(message);
							} else {
								listener.showRegisterError(message, result);
							}
						}
					} else if (opCode == OP_QUERY_INT) {
						int separator = payload.indexOf("|");
						String text;
						int value;
						if (separator != -1) {
							value = Integer.parseInt(payload.substring(0, separator));
							text = payload.substring(separator + 1);
						} else {
							value = Integer.parseInt(payload);
							text = null;
						}

						int result = GameEngine.rateGame(value, text);
						if (!stopped) {
							if (result > 0) {
								listener.showRateSuccess();
							} else {
								listener.showRateError();
							}
						}
					} else if (opCode == OP_RECOMMEND) {
						Vector games = null;
						DataOutputStream out = null;
						DataInputStream in = null;
						Connection connection = null;

						try {
							// Reply is an int status, then, only if it is positive, a count and
							// that many UTF strings; a status of 0 or less leaves games null.
							HttpConnection http = GameEngine
									.openEntryConnection();
							connection = http;
							DataOutputStream postStream = GameEngine.openPostStream(
									http, 1);
							out = postStream;
							postStream.writeUTF("M7RecommendGame");
							DataInputStream responseStream = GameEngine
									.readResponse(http);
							in = responseStream;
							if (responseStream.readInt() > 0) {
								int count = responseStream.readInt();
								games = new Vector(count);

								for (int i = 0; i < count; ++i) {
									games.addElement(responseStream.readUTF());
								}
							}
						} catch (Exception e) {
							// A failure part-way through the list discards what was read and leads
							// to showRecommendError.
							games = null;
						} finally {
							// Each variable is set only after its open succeeds, so only opened
							// resources are closed, each in its own try so one failing close does
							// not skip the rest.
							if (out != null) {
								try {
									out.close();
								} catch (IOException e) {
								}
							}

							if (in != null) {
								try {
									in.close();
								} catch (IOException e) {
								}
							}

							if (connection != null) {
								try {
									connection.close();
								} catch (IOException e) {
								}
							}

						}

						if (!stopped) {
							if (games == null) {
								listener.showRecommendError();
							} else {
								listener.showRecommendList(games);
							}
						}
					}
				} else {
					// Only break reportError, taken when OP_ADD_SCORE fails, reaches
					// showAddScoreError below; every other path leaves by continue.
					reportError: {
						String details = null;
						System.gc();
						StringBuffer response = new StringBuffer();
						int firstSeparator = payload.indexOf("|");
						int secondSeparator = payload.indexOf("|", firstSeparator + 1);
						// For "1200|Ann|lv3", firstSeparator is 4 and secondSeparator 8, giving
						// score 1200, name "Ann" and details "lv3"; with no second '|',
						// secondSeparator is -1 and the name runs to the end.
						int score = Integer.parseInt(payload.substring(0, firstSeparator));
						String name;
						if (secondSeparator != -1) {
							name = payload.substring(firstSeparator + 1, secondSeparator);
							details = payload.substring(secondSeparator + 1);
						} else {
							name = payload.substring(firstSeparator + 1);
						}

						System.gc();
						int result = GameEngine.addHighScore(score, name,
								details, response);
						if (!stopped) {
							// OP_ADD_SCORE reports both outcomes, passing the response text on
							// success; OP_ADD_SCORE_QUIET reports only success.
							if (opCode == OP_ADD_SCORE) {
								if (result >= 0) {
									listener.showAddScoreResult(response
											.toString());
									continue;
								}
								break reportError;
							}

							if (result >= 0) {
								response.toString();
								listener.showAddScoreSuccess();
							}
						}
						continue;
					}

					// Has no stopped check of its own, but is reached only through break
					// reportError, which already sits inside one.
					listener.showAddScoreError();
				}
			}

			return;
		}
	}
}
