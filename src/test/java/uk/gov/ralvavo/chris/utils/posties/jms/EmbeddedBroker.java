package uk.gov.ralvavo.chris.utils.posties.jms;

import javax.naming.InitialContext;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.command.ActiveMQQueue;

/**
 * One embedded, non-persistent ActiveMQ broker for the test JVM, reached over the vm transport.
 * Its connection factory is bound in the naming stand-in as java:comp/env/jms/ChrisCF.
 */
public final class EmbeddedBroker {

	public static final String CONNECTION_FACTORY = "jms/ChrisCF";
	public static final String PREFIX = "java:comp/env/";

	private static BrokerService broker;

	private EmbeddedBroker() {
	}

	/**
	 * Starts the broker once and binds a fresh queue of the given name under java:comp/env/jms/.
	 *
	 * @return the queue's name relative to java:comp/env/
	 */
	public static synchronized String queue(String name) throws Exception {
		if (broker == null) {
			broker = new BrokerService();
			broker.setBrokerName("chris");
			broker.setPersistent(false);
			broker.setUseJmx(false);
			broker.start();
			new InitialContext().rebind(PREFIX + CONNECTION_FACTORY,
					new ActiveMQConnectionFactory("vm://chris?create=false"));
		}
		new InitialContext().rebind(PREFIX + "jms/" + name, new ActiveMQQueue(name));
		return "jms/" + name;
	}
}
