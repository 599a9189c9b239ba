/*
 * POS server stand-in: a small working replacement for the restaurant's POS server, written from
 * the app's calls (AppGlobal.SendMsg and its callers). It listens on 127.0.0.1, reads its store data
 * from a data file (stubs/pos-data.txt), keeps tables' statuses and orders in memory as the
 * commands change them and computes every reply from that state.
 *
 * Protocol: one request per connection; the app writes Base64 of one line plus "\n" and reads one
 * line back, Base64 of "STATUS;CONTENT". 1 is success; errors come as 0 with the message in \\u
 * escapes. Rows are joined with ';', fields with ','. Names travel as AppGlobal.ChineseToUnicode
 * writes them.
 *
 * Start: java stubs/PosServer.java PORT stubs/pos-data.txt
 */
package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PosServer implements Runnable {
	/** A kept order: head, lines, combo rows, flavor rows and kitchen-ticket request, as sent. */
	public static class Order {
		public String saleM;
		public String localHot;
		public final List<String[]> saleD = new ArrayList<>();
		public final List<String[]> combine = new ArrayList<>();
		public final List<String[]> flavor = new ArrayList<>();
	}

	/** Data-file records by kind (table, color, mmenu, dmenu, bom, flavor, user). */
	private final Map<String, List<String[]>> data = new LinkedHashMap<>();
	/** Table name (area + number) to its record: slot, area, number, seats, status. */
	public final Map<String, String[]> tables = new LinkedHashMap<>();
	public final Map<String, Order> orders = new LinkedHashMap<>();
	public final List<String> deleted = new ArrayList<>();
	private final ServerSocket server;
	private final Thread thread = new Thread(this, "PosServer");

	public PosServer(int port, String dataFile) throws IOException {
		for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			String[] f = line.split("\\|", -1);
			data.computeIfAbsent(f[0], k -> new ArrayList<>()).add(java.util.Arrays.copyOfRange(f, 1, f.length));
		}
		for (String[] t : rows("table"))
			tables.put(t[1] + t[2], t);
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		thread.setDaemon(true);
		thread.start();
	}

	public static void main(String[] args) throws Exception {
		new PosServer(Integer.parseInt(args[0]), args[1]);
		System.out.println("POS server stand-in on 127.0.0.1:" + args[0]);
		Thread.currentThread().join();
	}

	/** Stops listening; returns once the port is closed. */
	public void close() throws IOException, InterruptedException {
		server.close();
		thread.join();
	}

	public void run() {
		while (!server.isClosed()) {
			try (Socket s = server.accept()) {
				String line = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII)).readLine();
				String reply;
				try {
					reply = handle(new String(Base64.getMimeDecoder().decode(line), StandardCharsets.UTF_8));
				} catch (RuntimeException e) {
					reply = "0;" + escape("指令錯誤：" + e.getMessage());
				}
				OutputStream out = s.getOutputStream();
				out.write((Base64.getEncoder().encodeToString(reply.getBytes(StandardCharsets.UTF_8)) + "\n").getBytes(StandardCharsets.US_ASCII));
				out.flush();
			} catch (IOException e) {
				if (!server.isClosed())
					e.printStackTrace();
			}
		}
	}

	/** Answers one request with "STATUS;CONTENT". */
	protected synchronized String handle(String msg) {
		int colon = msg.indexOf(':');
		String cmd = colon < 0 ? msg : msg.substring(0, colon);
		String arg = colon < 0 ? "" : msg.substring(colon + 1);
		StringBuilder sb = new StringBuilder();
		switch (cmd) {
		case "CheckConnection":
			break;
		case "GetTableMap":
			for (String[] t : tables.values())
				join(sb, t[0], t[1], t[2], t[3], t[4]);
			break;
		case "GetTableStatus":
			if (!arg.isEmpty())
				return "1;" + table(arg)[4];
			for (String[] t : tables.values())
				join(sb, t[0], t[4]);
			break;
		case "UpdateTable": {
			String[] a = arg.split(",");
			table(a[0] + a[1])[4] = a.length > 2 ? a[2] : "E";
			break;
		}
		case "GetMenuColor":
			for (String[] c : rows("color"))
				join(sb, escape(c[0]), c[1], c[2], c[3], c[4], c[5], c[6]);
			break;
		case "GetMMenu":
			for (String[] m : rows("mmenu"))
				if (newer(m[0], arg))
					join(sb, m[0], m[1], escape(m[2]));
			break;
		case "GetDMenu":
			for (String[] d : rows("dmenu"))
				if (newer(d[0], arg))
					join(sb, d[0], d[1], d[2], escape(d[3]), d[4], d[5], escape(d[6]));
			break;
		case "GetBom":
			for (String[] b : rows("bom"))
				if (newer(b[0], arg))
					join(sb, b[0], b[1], b[2], b[3], b[4], escape(b[5]), b[6]);
			break;
		case "BomCheck":
			return "1;" + rows("bom").stream().filter(b -> newer(b[0], arg)).count();
		case "GetFlavor":
			for (String[] f : rows("flavor"))
				if (newer(f[4], arg))
					join(sb, f[0], escape(f[1]), f[2], f[3], f[4], f[5]);
			break;
		case "GetUserList":
			for (String[] u : rows("user"))
				join(sb, u[0], u[1], u[2]);
			break;
		case "ClearSale": {
			String name = arg.split(",")[1];
			table(name);
			orders.remove(name);
			break;
		}
		case "AddSaleM":
			order(arg.split(",")[1]).saleM = arg;
			break;
		case "AddSaleD":
		case "AddCombine":
		case "AddFlavor":
			for (String row : arg.split(";")) {
				String[] f = row.split(",", -1);
				Order o = order(f[1]);
				(cmd.equals("AddSaleD") ? o.saleD : cmd.equals("AddCombine") ? o.combine : o.flavor)
						.add(java.util.Arrays.copyOfRange(f, 2, f.length));
			}
			break;
		case "AddLocalHot":
			order(arg.split(",")[0]).localHot = arg;
			break;
		case "GetSaleM":
			return "1;" + sent(arg).saleM + ";";
		case "GetSaleD":
			// kept: seqNo,barcode,qty,combo,hotFlag,custNo,memo,extend,status
			for (String[] d : sent(arg).saleD)
				join(sb, d[0], d[1], d[2], d[3], d[4], d[5], d[6], escape(find("dmenu", 4, d[1])[3]), d[7], d[8]);
			break;
		case "GetSaleFlavor":
			for (String[] f : sent(arg).flavor)
				join(sb, f[0], f[1], f[2], f[3], f[4]);
			break;
		case "GetSaleCombine":
			// kept: seqNo,kind,barcode,qty,memo
			for (String[] c : sent(arg).combine)
				join(sb, c[0], c[1], c[2], c[3], c[4], escape(find("bom", 2, c[2])[5]));
			break;
		case "AddSaleD_Del":
			deleted.add(arg);
			break;
		case "GetItemSpec":
			return "1;" + escape(find("dmenu", 4, arg)[6]);
		default:
			return "0;" + escape("未知的指令：" + cmd);
		}
		return "1;" + sb;
	}

	private List<String[]> rows(String kind) {
		return data.getOrDefault(kind, new ArrayList<>());
	}

	private String[] find(String kind, int col, String value) {
		for (String[] r : rows(kind))
			if (r[col].equals(value))
				return r;
		throw new IllegalArgumentException(kind + " " + value);
	}

	private String[] table(String name) {
		String[] t = tables.get(name);
		if (t == null)
			throw new IllegalArgumentException("桌次不存在 " + name);
		return t;
	}

	private Order order(String tableName) {
		table(tableName);
		return orders.computeIfAbsent(tableName, k -> new Order());
	}

	private Order sent(String tableName) {
		Order o = orders.get(tableName);
		if (o == null || o.saleM == null)
			throw new IllegalArgumentException("桌次 " + tableName + " 沒有單據");
		return o;
	}

	private static boolean newer(String date, String than) {
		return Long.parseLong(date) > Long.parseLong(than);
	}

	private static void join(StringBuilder sb, String... fields) {
		if (sb.length() > 0)
			sb.append(';');
		sb.append(String.join(",", fields));
	}

	/** As AppGlobal.ChineseToUnicode: "\\u" and lowercase hex, unpadded, per character. */
	public static String escape(String s) {
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray())
			sb.append("\\u").append(Integer.toHexString(c));
		return sb.toString();
	}
}
