package com.selvovo.stubs.servers;

/**
 * Stand-in servers of the outside tools: starts one tool's stand-in,
 * {@code java -jar servers.jar <tool> <port> <user> <secret>}, the tool named as its connector's folder without the
 * number ({@code trello}, {@code asana}, ...).
 */
public final class Main {

	private Main() {
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 4) {
			System.err.println("Usage: java -jar servers.jar <tool> <port> <user> <secret>");
			System.exit(2);
		}
		String tool = args[0];
		String className = Main.class.getPackageName() + "." + tool + "." + Character.toUpperCase(tool.charAt(0))
				+ tool.substring(1) + "Server";
		StandIn standIn = (StandIn) Class.forName(className).getConstructor(String.class, String.class)
				.newInstance(args[2], args[3]);
		standIn.start(Integer.parseInt(args[1]));
		System.out.println(tool + " stand-in at " + standIn.url());
		Thread.currentThread().join();
	}
}
