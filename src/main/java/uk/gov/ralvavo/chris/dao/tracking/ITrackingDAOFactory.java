/*
 * Builds a TrackingDAO bound to a datasource name for TrackingDAO.create.
 */
package uk.gov.ralvavo.chris.dao.tracking;

public interface ITrackingDAOFactory {
    TrackingDAO create(String datasource);
}
