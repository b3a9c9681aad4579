/*
 * Creates a JMSPostie for a queue, connection factory and server list.
 */
package uk.gov.ralvavo.chris.utils.posties.jms;

public interface IJMSPostieFactory {

	JMSPostie create(String queueName, String queueConnectionFactory, String serverList);
	
}
