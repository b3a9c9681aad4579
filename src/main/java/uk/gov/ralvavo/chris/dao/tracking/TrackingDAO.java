/*
 * Reads and writes tracking events in the TRACKING_EVENT table through prepared statements from
 * the ConnectionHandler that ResourceForman supplies, keyed by the datasource name. Instances come
 * from a static, replaceable factory: the static initializer installs the default, setFactory
 * swaps it for every caller in the JVM, and reset restores it. Each query method builds its SQL,
 * binds values, runs it and closes the statement in a finally block. SQLException is wrapped in
 * the unchecked TrackingDAOException, with the driver version and the SQL in its message.
 */
package uk.gov.ralvavo.chris.dao.tracking;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import uk.gov.ralvavo.chris.ChRISLogger;
import uk.gov.ralvavo.chris.utils.resoucehandler.ConnectionHandler;
import uk.gov.ralvavo.chris.utils.resoucehandler.ResourceForman;
import uk.gov.ralvavo.chris.utils.transaction.JTATransactionCoordinator;

/**
 * The DAO class for Tracking component
 * 
 */
public class TrackingDAO {
	/* Table and column names for Tracking Event */
	private final static String TRACKING_TABLE = "TRACKING_EVENT";
	private final static String TRACKING_TABLE_CONVERSATION_ID_COL = "CONVERSATION_ID";
	private final static String TRACKING_TABLE_EVENT_CODE_COL = "EVENT_CODE";
	private final static String TRACKING_TABLE_EVENT_TIMESTAMP = "CREATION_TIMESTAMP";

	/* Table and column names for Tracking Event Document */
	private final static String TRACKING_DOCUMENT_TABLE = "TRACKING_DATA";
	private final static String TRACKING_DOCUMENT_TABLE_CONVERSATION_ID_COL = "CONVERSATION_ID";
	private final static String TRACKING_DOCUMENT_TABLE_DOCUMENT_COL = "TRACKING_DOC";

	/**
	 * Name passed to the ConnectionHandler for every statement and for the driver-version lookup
	 * when an error occurs.
	 */
	private String datasource;
	
	/**
	 * Static and shared, so a factory set by one caller changes what create returns for all
	 * callers.
	 */
	private static ITrackingDAOFactory factory;
	
	static {
		// Installs the default factory when the class loads, so create works before anyone calls
		// setFactory.
		reset();
	}

	/**
	 * Private, so outside code obtains instances only through create and the installed factory.
	 */
	private TrackingDAO(String datasource) {
		this.datasource = datasource;
	}
	
	/**
	 * Restores the default factory creating plain TrackingDAO instances.
	 */
	public static void reset() {
		factory = new ITrackingDAOFactory() {
			@Override
			public TrackingDAO create(String datasource) {
				return new TrackingDAO(datasource);
			}
		};
	}
	
	public static TrackingDAO create(String datasource) {
		return factory.create(datasource);
	}
	
	/**
	 * Passing null leaves create throwing NullPointerException until reset is called.
	 */
	public static void setFactory(ITrackingDAOFactory factory) {
		TrackingDAO.factory = factory;
	}

	/**
	 * Method setEvent
	 * 
	 * @param trackingDTO
	 * @throws TrackingDAOException
	 */
	public void setEvent(TrackingDTO trackingDTO) {
		// Signals the transaction coordinator before any statement is obtained, since this method
		// writes a row.
		JTATransactionCoordinator.notifyTransactionRequired();

		String sql = "insert into " + TRACKING_TABLE
				+ " ( CONVERSATION_ID,EVENT_CODE,CREATION_TIMESTAMP ) values ( ?,?,?)";
		ConnectionHandler connectionHandler = ResourceForman.getInstance().getConnectionHandler();
		PreparedStatement pstmt = null;
		try {
			JTATransactionCoordinator.notifyTransactionRequired();
			pstmt = connectionHandler.getPreparedStatement(sql, datasource);
			pstmt.setObject(1, trackingDTO.getConversationID(), Types.VARCHAR);
			pstmt.setObject(2, trackingDTO.getEventCode(), Types.NUMERIC);
			// The event timestamp must not be null, or a NullPointerException is thrown here
			// before the insert runs; the conversion keeps millisecond precision.
			Timestamp timestamp = new Timestamp(trackingDTO.getEventTimeStamp().getTime());
			pstmt.setObject(3, timestamp, Types.TIMESTAMP);
			pstmt.executeUpdate();
		} catch (SQLException sqlex) {
			// getDriverVersion is called only on failure, to add the driver details to the
			// exception message.
			throw new TrackingDAOException("Datasource driver is: " 
					+ connectionHandler.getDriverVersion(datasource)
					+ "Could not create prepared statement with sql " + sql, sqlex);
		} finally {
			// A failed close is only logged as a warning, so it never hides the original exception
			// or the method's result.
			if (pstmt != null) {
				try {
					pstmt.close();
				} catch (SQLException e) {
					ChRISLogger.warning("Could not close the statement.  Error message is: " + e.getMessage());
				}
			}
		}
	}

	/**
	 * Method getEvents
	 * 
	 * @param trackingDTO
	 * @return the events stored for the conversation id
	 * @throws TrackingDAOException
	 */
	public TrackingDTO[] getEvents(TrackingDTO trackingDTO) {

		// Matches rows on conversation id alone, so every event recorded for that conversation is
		// returned.
		String sql = "select * from " + TRACKING_TABLE
				+ " where " + TRACKING_TABLE_CONVERSATION_ID_COL + " =  ?";
		ConnectionHandler connectionHandler = ResourceForman.getInstance().getConnectionHandler();
		PreparedStatement pstmt = null;
		ArrayList<TrackingDTO> list = new ArrayList<TrackingDTO>();
		try {
			pstmt = connectionHandler.getPreparedStatement(sql, datasource);
			pstmt.setObject(1, trackingDTO.getConversationID(), Types.VARCHAR);

			ResultSet rs = pstmt.executeQuery();
			TrackingDTO trDTO = null;
			while (rs.next()) {
				trDTO = new TrackingDTO();
				// Copied from the input instead of read from the row, since every returned row
				// matched that id.
				trDTO.setConversationID(trackingDTO.getConversationID());
				// getInt yields 0 for an SQL NULL, so a missing event code comes back as 0, not
				// null.
				trDTO.setEventCode( new Integer(rs.getInt(TRACKING_TABLE_EVENT_CODE_COL)) );
				trDTO.setEventTimeStamp(rs.getTimestamp(TRACKING_TABLE_EVENT_TIMESTAMP));
				list.add(trDTO);
			}
		} catch (SQLException sqlex) {
			throw new TrackingDAOException("Datasource driver is: " 
					+ connectionHandler.getDriverVersion(datasource)
					+ "Could not create prepared statement with sql " + sql, sqlex);
		} finally {
			if (pstmt != null) {
				try {
					pstmt.close();
				} catch (SQLException e) {
					ChRISLogger.warning("Could not close the statement.  Error message is: " + e.getMessage());
				}
			}
		}

		// With no matching rows this returns an empty array, never null.
		return list.toArray(new TrackingDTO[0]);
	}

	/**
	 * Method checkEvent
	 * 
	 * @param trackingDTO
	 * @return true if the event exists for the conversation id
	 * @throws TrackingDAOException
	 */
	public boolean checkEvent(TrackingDTO trackingDTO) {
		String sql = "select * from " + TRACKING_TABLE
				+ " where " + TRACKING_TABLE_CONVERSATION_ID_COL + "  =  ? and " 
				+ TRACKING_TABLE_EVENT_CODE_COL + " = ?";
		ConnectionHandler connectionHandler = ResourceForman.getInstance().getConnectionHandler();
		PreparedStatement pstmt = null;

		try {
			pstmt = connectionHandler.getPreparedStatement(sql, datasource);
			pstmt.setObject(1, trackingDTO.getConversationID(), Types.VARCHAR);
			pstmt.setObject(2, trackingDTO.getEventCode(), Types.NUMERIC);
			ResultSet rs = pstmt.executeQuery();

			// True when at least one row matches both conversation id and event code; the row is
			// read before finally closes the statement.
			return rs.next();
		} catch (SQLException sqlex) {
			throw new TrackingDAOException("Datasource driver is: " 
					+ connectionHandler.getDriverVersion(datasource)
					+ "Could not create prepared statement with sql " + sql, sqlex);
		} finally {
			if (pstmt != null) {
				try {
					pstmt.close();
				} catch (SQLException e) {
					ChRISLogger.warning("Could not close the statement.  Error message is: " + e.getMessage());
				}
			}
		}
	}

	/**
	 * Method checkEvents
	 * 
	 * @param trackingDTO
	 * @return true if any of the events exists for the conversation id of the first entry
	 * @throws TrackingDAOException
	 */
	public boolean checkEvents(TrackingDTO[] trackingDTO) {
		// Null or empty input is rejected before any SQL is built.
		if (trackingDTO == null || trackingDTO.length == 0) {
			throw new TrackingDAOException(
					"Null or empty Tracking DTO parameter");
		}
		
		// A single element falls back to the plain equality query in checkEvent.
		if (trackingDTO.length == 1) {
			return checkEvent(trackingDTO[0]);
		}

		StringBuffer buffer = new StringBuffer();
		buffer.append("select conversation_id from ").append(TRACKING_TABLE);
		buffer.append(" where ").append(TRACKING_TABLE_CONVERSATION_ID_COL).append(" ")
				.append(" =  ? and ");
		buffer.append(TRACKING_TABLE_EVENT_CODE_COL).append(" ").append("IN (");

		// One placeholder per element: for three DTOs the clause becomes "EVENT_CODE IN (?, ?,
		// ?)".
		for (int i = 0; i < trackingDTO.length; i++) {
			if (i > 0) {
				buffer.append(", ");
			}
			buffer.append("?");
		}
		buffer.append(")");

		ConnectionHandler connectionHandler = ResourceForman.getInstance().getConnectionHandler();
		PreparedStatement pstmt = null;
		try {
			pstmt = connectionHandler.getPreparedStatement(buffer.toString(),
					datasource);
			// Only the first element's conversation id is bound at index 1; event codes follow
			// from index 2, so three DTOs fill indexes 2, 3 and 4.
			pstmt.setObject(1, trackingDTO[0].getConversationID(), Types.VARCHAR);
			for (int i = 0; i < trackingDTO.length; i++) {
				pstmt
						.setObject(i + 2, trackingDTO[i].getEventCode(),
								Types.NUMERIC);
			}
			ResultSet rs = pstmt.executeQuery();
			// True if the conversation has any one of the listed event codes.
			return rs.next();
		} catch (SQLException sqlex) {
			throw new TrackingDAOException("Datasource driver is: " 
					+ connectionHandler.getDriverVersion(datasource)
					+ "Could not create prepared statement with sql " + buffer, sqlex);
		} finally {
			if (pstmt != null) {
				try {
					pstmt.close();
				} catch (SQLException e) {
					ChRISLogger.warning("Could not close the statement.  Error message is: " + e.getMessage());
				}
			}
		}
	}
}
