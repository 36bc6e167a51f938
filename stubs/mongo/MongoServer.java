// The served MongoDB server for a run of the program (README "Stand-ins"): mongo-java-server's
// in-memory back end (de.bwaldvogel, Maven Central) listening on 127.0.0.1. Started by
// `stubs/serve.sh mongo [port]` (default 27117) as a single-file program; the data lives until it stops.
public class MongoServer {
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 27117;
		new de.bwaldvogel.mongo.MongoServer(new de.bwaldvogel.mongo.backend.memory.MemoryBackend()).bind("127.0.0.1", port);
		System.out.println("MongoDB (mongo-java-server) on 127.0.0.1:" + port);
		Thread.currentThread().join();
	}
}
