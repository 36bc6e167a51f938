// Stand-in for the Evernote web service, which cannot be had here: a local HTTPS service that the real
// evernote-api client of the program talks to (Thrift binary calls over HTTP POST to /edam/user and
// /edam/note/<shard>). Its accounts, notebooks, tags and notes are read from a data file and kept in memory;
// it answers only the calls that the program makes, from that data.
package standin.evernote;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.evernote.edam.error.EDAMErrorCode;
import com.evernote.edam.error.EDAMNotFoundException;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.notestore.NoteCollectionCounts;
import com.evernote.edam.notestore.NoteFilter;
import com.evernote.edam.notestore.NoteList;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.Notebook;
import com.evernote.edam.type.Tag;
import com.evernote.edam.type.User;
import com.evernote.edam.userstore.AuthenticationResult;
import com.evernote.edam.userstore.PublicUserInfo;
import com.evernote.thrift.TBase;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TMessage;
import com.evernote.thrift.protocol.TMessageType;
import com.evernote.thrift.transport.TTransport;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Start: {@code EvernoteService DATA_FILE [port]} (port 8443 by default, the port of the hosts that the
 * program accepts, EverNoteSQL.WWW and EverNoteSQL.Sandbox). The data file holds tab-separated lines:
 * <pre>
 * user     NAME  PASSWORD
 * notebook USER  NOTEBOOK
 * note     USER  NOTEBOOK  TITLE  TAG,TAG  TEXT
 * </pre>
 * Tags are made as notes name them. The server key is made with keytool on first start in
 * {@code target/evernote/keystore.p12}; its certificate goes to {@code target/evernote/truststore.p12}
 * (password changeit), the trust store that the program's JVM is given.
 */
public class EvernoteService {
	public static final String PASSWORD = "changeit";

	final HttpsServer fServer;

	final Map<String, User> fUsers = new LinkedHashMap<String, User>();

	final Map<String, String> fPasswords = new HashMap<String, String>();

	/** authentication token -> user */
	final Map<String, User> fTokens = new HashMap<String, User>();

	final List<Notebook> fNotebooks = new ArrayList<Notebook>();

	final List<Tag> fTags = new ArrayList<Tag>();

	final List<Note> fNotes = new ArrayList<Note>();

	/** guid of a notebook or tag -> owner's user id */
	final Map<String, Integer> fOwners = new HashMap<String, Integer>();

	public EvernoteService(File data, int port, File keyFolder) throws Exception {
		for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
			String[] f = line.split("\t");
			if ("user".equals(f[0])) {
				User u = new User();
				u.setId(fUsers.size() + 1);
				u.setUsername(f[1]);
				u.setShardId("s" + u.getId());
				fUsers.put(f[1], u);
				fPasswords.put(f[1], f[2]);
			} else if ("notebook".equals(f[0])) {
				createNotebook(fUsers.get(f[1]), f[2]);
			} else if ("note".equals(f[0])) {
				createNote(fUsers.get(f[1]), f);
			}
		}
		fServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		fServer.setHttpsConfigurator(new HttpsConfigurator(sslContext(keyFolder)));
		fServer.createContext("/edam/", this::handle);
		fServer.start();
	}

	public int getPort() {
		return fServer.getAddress().getPort();
	}

	public void stop() {
		fServer.stop(0);
	}

	public static void main(String[] args) throws Exception {
		EvernoteService service = new EvernoteService(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8443,
				new File("target/evernote"));
		System.out.println("Evernote stand-in on https://localhost:" + service.getPort() + "/edam/");
	}

	/**
	 * The server's key, made with keytool on first use, and the trust store holding its certificate.
	 */
	static SSLContext sslContext(File folder) throws Exception {
		File keys = new File(folder, "keystore.p12");
		File trust = new File(folder, "truststore.p12");
		if (!keys.exists()) {
			folder.mkdirs();
			keytool("-genkeypair", "-alias", "evernote", "-keyalg", "RSA", "-validity", "3650", "-dname", "CN=localhost",
					"-ext", "SAN=dns:localhost,ip:127.0.0.1", "-keystore", keys.getPath(), "-storepass", PASSWORD);
			File cert = new File(folder, "evernote.cer");
			keytool("-exportcert", "-alias", "evernote", "-file", cert.getPath(), "-keystore", keys.getPath(), "-storepass",
					PASSWORD);
			keytool("-importcert", "-noprompt", "-alias", "evernote", "-file", cert.getPath(), "-keystore", trust.getPath(),
					"-storepass", PASSWORD);
		}
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keys)) {
			ks.load(in, PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASSWORD.toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	private static void keytool(String... args) throws Exception {
		List<String> command = new ArrayList<String>();
		command.add(new File(System.getProperty("java.home"), "bin/keytool").getPath());
		for (String a : args) {
			command.add(a);
		}
		if (new ProcessBuilder(command).inheritIO().start().waitFor() != 0) {
			throw new IOException("keytool failed: " + command);
		}
	}

	Notebook createNotebook(User owner, String name) throws EDAMUserException {
		for (Notebook b : fNotebooks) {
			if (owns(owner, b.getGuid()) && b.getName().equalsIgnoreCase(name)) {
				EDAMUserException e = new EDAMUserException(EDAMErrorCode.DATA_CONFLICT);
				e.setParameter("Notebook.name");
				throw e;
			}
		}
		Notebook book = new Notebook();
		book.setGuid(UUID.randomUUID().toString());
		book.setName(name);
		book.setServiceCreated(System.currentTimeMillis());
		book.setServiceUpdated(book.getServiceCreated());
		fOwners.put(book.getGuid(), owner.getId());
		fNotebooks.add(book);
		return book;
	}

	private void createNote(User owner, String[] f) {
		Note note = new Note();
		note.setGuid(UUID.randomUUID().toString());
		note.setTitle(f[3]);
		note.setContent("<?xml version=\"1.0\" encoding=\"UTF-8\"?><en-note>"
				+ f[5].replace("&", "&amp;").replace("<", "&lt;") + "</en-note>");
		note.setContentLength(note.getContent().getBytes(StandardCharsets.UTF_8).length);
		note.setCreated(System.currentTimeMillis());
		note.setUpdated(note.getCreated());
		note.setActive(true);
		for (Notebook b : fNotebooks) {
			if (owns(owner, b.getGuid()) && b.getName().equals(f[2])) {
				note.setNotebookGuid(b.getGuid());
			}
		}
		for (String name : f[4].split(",")) {
			if (name.length() > 0) {
				note.addToTagGuids(tag(owner, name).getGuid());
			}
		}
		fNotes.add(note);
	}

	private Tag tag(User owner, String name) {
		for (Tag t : fTags) {
			if (owns(owner, t.getGuid()) && t.getName().equals(name)) {
				return t;
			}
		}
		Tag t = new Tag();
		t.setGuid(UUID.randomUUID().toString());
		t.setName(name);
		fOwners.put(t.getGuid(), owner.getId());
		fTags.add(t);
		return t;
	}

	synchronized void handle(HttpExchange ex) throws IOException {
		StreamTransport transport = new StreamTransport(ex.getRequestBody());
		TBinaryProtocol protocol = new TBinaryProtocol(transport);
		String service = ex.getRequestURI().getPath().startsWith("/edam/user") ? "com.evernote.edam.userstore.UserStore"
				: "com.evernote.edam.notestore.NoteStore";
		try {
			TMessage msg = protocol.readMessageBegin();
			TBase<?> args = (TBase<?>) instance(service + "$" + msg.name + "_args");
			args.read(protocol);
			protocol.readMessageEnd();
			TBase<?> result = (TBase<?>) instance(service + "$" + msg.name + "_result");
			try {
				Object success = call(msg.name, args);
				set(result, "success", success);
				if (success instanceof Boolean) {
					java.lang.reflect.Method isSet = result.getClass().getMethod("setSuccessIsSet", boolean.class);
					isSet.setAccessible(true);
					isSet.invoke(result, true);
				}
			} catch (ReflectiveOperationException | RuntimeException e) {
				throw e;
			} catch (Exception e) {
				for (Field f : result.getClass().getDeclaredFields()) {
					if (f.getType().isInstance(e)) {
						set(result, f.getName(), e);
					}
				}
			}
			protocol.writeMessageBegin(new TMessage(msg.name, TMessageType.REPLY, msg.seqid));
			result.write(protocol);
			protocol.writeMessageEnd();
		} catch (Exception e) {
			throw new IOException(e);
		}
		ex.getResponseHeaders().set("Content-Type", "application/x-thrift");
		byte[] body = transport.fOut.toByteArray();
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private Object call(String method, TBase<?> args) throws Exception {
		if ("checkVersion".equals(method)) {
			return (Short) get(args, "edamVersionMajor") == 1 && (Short) get(args, "edamVersionMinor") >= 19;
		} else if ("authenticate".equals(method)) {
			return authenticate((String) get(args, "username"), (String) get(args, "password"));
		} else if ("getPublicUserInfo".equals(method)) {
			User u = fUsers.get(get(args, "username"));
			if (u == null) {
				throw notFound("User.username", (String) get(args, "username"));
			}
			PublicUserInfo info = new PublicUserInfo(u.getId(), u.getShardId());
			info.setUsername(u.getUsername());
			return info;
		} else if ("getPublicNotebook".equals(method)) {
			// notebooks are not published in this stand-in
			throw notFound("Publishing.uri", (String) get(args, "publicUri"));
		}
		User user = fTokens.get(get(args, "authenticationToken"));
		if (user == null) {
			EDAMUserException e = new EDAMUserException(EDAMErrorCode.AUTH_EXPIRED);
			e.setParameter("authenticationToken");
			throw e;
		}
		if ("listNotebooks".equals(method)) {
			return owned(fNotebooks, user);
		} else if ("listTags".equals(method)) {
			return owned(fTags, user);
		} else if ("listSharedNotebooks".equals(method) || "listLinkedNotebooks".equals(method)) {
			// sharing is not kept in this stand-in
			return new ArrayList<Object>();
		} else if ("createNotebook".equals(method)) {
			return createNotebook(user, ((Notebook) get(args, "notebook")).getName());
		} else if ("findNoteCounts".equals(method)) {
			NoteCollectionCounts counts = new NoteCollectionCounts();
			counts.setNotebookCounts(new HashMap<String, Integer>());
			counts.setTagCounts(new HashMap<String, Integer>());
			for (Note n : find(user, (NoteFilter) get(args, "filter"))) {
				counts.getNotebookCounts().merge(n.getNotebookGuid(), 1, Integer::sum);
				for (String tag : n.getTagGuids() == null ? new ArrayList<String>() : n.getTagGuids()) {
					counts.getTagCounts().merge(tag, 1, Integer::sum);
				}
			}
			return counts;
		} else if ("findNotes".equals(method)) {
			List<Note> found = find(user, (NoteFilter) get(args, "filter"));
			int offset = Math.min((Integer) get(args, "offset"), found.size());
			List<Note> page = new ArrayList<Note>();
			for (Note n : found.subList(offset, Math.min(found.size(), offset + (Integer) get(args, "maxNotes")))) {
				Note copy = n.deepCopy();
				copy.unsetContent();
				page.add(copy);
			}
			return new NoteList(offset, found.size(), page);
		} else if ("getNote".equals(method) || "getNoteTagNames".equals(method)) {
			Note note = null;
			for (Note n : find(user, new NoteFilter())) {
				note = n.getGuid().equals(get(args, "guid")) ? n : note;
			}
			if (note == null) {
				throw notFound("Note.guid", (String) get(args, "guid"));
			}
			if ("getNote".equals(method)) {
				note = note.deepCopy();
				if (!(Boolean) get(args, "withContent")) {
					note.unsetContent();
				}
				return note;
			}
			List<String> names = new ArrayList<String>();
			for (Tag t : fTags) {
				if (note.getTagGuids() != null && note.getTagGuids().contains(t.getGuid())) {
					names.add(t.getName());
				}
			}
			return names;
		}
		// A call with no branch above fails the whole exchange with an IOException and sends no
		// Thrift reply, whereas a Thrift server answers a failed call with an application
		// exception message.
		throw new UnsupportedOperationException(method);
	}

	private AuthenticationResult authenticate(String username, String password) throws EDAMUserException {
		User user = fUsers.get(username);
		// Only the username and password are checked here; the consumer key and secret sent with
		// the call are ignored, whereas the Evernote service refuses a key it does not know.
		if (user == null || !fPasswords.get(username).equals(password)) {
			EDAMUserException e = new EDAMUserException(EDAMErrorCode.INVALID_AUTH);
			e.setParameter(user == null ? "username" : "password");
			throw e;
		}
		String token = "S=" + user.getShardId() + ":U=" + user.getId() + ":" + UUID.randomUUID();
		// Tokens are never taken out of this map, so a token keeps working after the one-hour
		// expiration that the result reports, unlike the Evernote service, which refuses an
		// expired token with AUTH_EXPIRED.
		fTokens.put(token, user);
		long now = System.currentTimeMillis();
		AuthenticationResult result = new AuthenticationResult(now, token, now + 3600000L);
		result.setUser(user);
		return result;
	}

	private <T extends TBase<?>> List<T> owned(List<T> list, User user) throws Exception {
		List<T> ret = new ArrayList<T>();
		for (T t : list) {
			if (owns(user, (String) get(t, "guid"))) {
				ret.add(t);
			}
		}
		return ret;
	}

	private List<Note> find(User user, NoteFilter filter) {
		List<Note> ret = new ArrayList<Note>();
		for (Note n : fNotes) {
			// Only the filter's notebook guid and tag guids narrow the notes here, and notes keep
			// data-file order; the Evernote service also searches by the filter's words and sorts
			// by its requested order.
			if (owns(user, n.getNotebookGuid())
					&& (!filter.isSetNotebookGuid() || filter.getNotebookGuid().equals(n.getNotebookGuid()))
					&& (!filter.isSetTagGuids() || n.getTagGuids() != null && n.getTagGuids().containsAll(filter.getTagGuids()))) {
				ret.add(n);
			}
		}
		return ret;
	}

	private boolean owns(User user, String guid) {
		return Integer.valueOf(user.getId()).equals(fOwners.get(guid));
	}

	private static EDAMNotFoundException notFound(String identifier, String key) {
		EDAMNotFoundException e = new EDAMNotFoundException();
		e.setIdentifier(identifier);
		e.setKey(key);
		return e;
	}

	private static Object instance(String className) throws Exception {
		java.lang.reflect.Constructor<?> c = Class.forName(className).getDeclaredConstructor();
		c.setAccessible(true);
		return c.newInstance();
	}

	private static Object get(Object o, String field) throws Exception {
		Field f = o.getClass().getDeclaredField(field);
		f.setAccessible(true);
		return f.get(o);
	}

	private static void set(Object o, String field, Object value) throws Exception {
		Field f = o.getClass().getDeclaredField(field);
		f.setAccessible(true);
		f.set(o, value);
	}

	/** reads the request body, keeps the reply */
	static class StreamTransport extends TTransport {
		final InputStream fIn;

		final ByteArrayOutputStream fOut = new ByteArrayOutputStream();

		StreamTransport(InputStream in) {
			fIn = in;
		}

		public boolean isOpen() {
			return true;
		}

		public void open() {
		}

		public void close() {
		}

		public int read(byte[] buf, int off, int len) {
			try {
				return fIn.read(buf, off, len);
			} catch (IOException e) {
				return -1;
			}
		}

		public void write(byte[] buf, int off, int len) {
			fOut.write(buf, off, len);
		}
	}
}
