/*
 * Copies the content of configured xpaths into an in-memory XML document, element by element, and
 * hands the bytes back from getResults. The xpath list comes from the Xpaths/Xpath values in the
 * configuration. xpathFound and xpathFinished switch copying on and off, and while it is on, start
 * tags, text and end tags are written to the builder that documentStarted creates. An optional
 * NodeModifier can rename elements and suppress their attributes.
 */
package uk.gov.ralvavo.chris.spox.listeners;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.gov.ralvavo.chris.spox.DefaultListener;
import uk.gov.ralvavo.chris.spox.SPOXException;
import uk.gov.ralvavo.chris.spox.listeners.processing.NodeModifier;
import uk.gov.ralvavo.chris.spox.xml.Attribute;
import uk.gov.ralvavo.chris.utils.config.ChRISNode;
import uk.gov.ralvavo.chris.utils.xml.XMLBuilder;

public class XMLDataItemsExtractor extends DefaultListener{
	protected boolean dataToProcess = false;
	protected XMLBuilder builder = null;
	protected boolean inSideXpath = false;	
    protected NodeModifier modifier;


	protected List<String> xPaths = new ArrayList<String>();
	protected Map<String,String> results = new HashMap<String,String>();

	

   /**
    * Each Xpath value is kept in configuration order; duplicates are not removed, so getXPaths
    * returns them as often as they appear.
    */
   public XMLDataItemsExtractor(ChRISNode xpaths, NodeModifier modifier){

    	ChRISNode[] xPathElements = xpaths.getXPaths("Xpaths/Xpath");

    	this.modifier = modifier;
    	
        for(ChRISNode node : xPathElements){
        	xPaths.add(node.getValue());
        }
	}
	
	@Override
	public void endElementFound(String name) throws SPOXException {
		

		if(inSideXpath){
			try {
				this.builder.writeEndElement();
			} catch (XMLBuilder.XMLBuilderException e) {
				throw new SPOXException("Unable to write to the output stream",e);
			}
		}

		
	}

	@Override
	public void characterDataFound(char[] data, int size) throws SPOXException {
		
		if(inSideXpath){
			try{
				// Text is written as it arrives; adjacent chunks are neither merged nor trimmed.
				this.builder.writeText(new String(data,0,size));
			}catch(XMLBuilder.XMLBuilderException e){
				throw new SPOXException("Unable to write to the output stream",e);
			}
		}
		
	}

	@Override
	public void xpathFound(String xpath) throws SPOXException {
		
		// An xpath not in the list leaves the flag as it was rather than clearing it; only
		// xpathFinished clears it.
		if(xPaths.contains(xpath)){
			inSideXpath = true;
		}

	}

	@Override
	public void xpathFinished() {
	  inSideXpath = false;
	}

	@Override
	public void documentFinished() throws SPOXException {


	}

	@Override
	public void documentStarted() throws SPOXException {
		startWriter();

	}
	
	protected void startWriter()throws SPOXException {
		try{
			// A new builder per document discards output from any earlier document, so getResults
			// reflects only the latest one; before documentStarted the builder is null.
			this.builder = new XMLBuilder(false);
		
		}catch(XMLBuilder.XMLBuilderException e){
			throw new SPOXException("Unable to write to the output stream",e);
		}
		
	}

	@Override
	public void startElementFound(String name, Attribute... attributes)
			throws SPOXException {

		if(inSideXpath){
            String finalName = checkForModification(name);

            this.dataToProcess = true;
            try {
                builder.writeStartElement(finalName);

                // The ignore check uses the original name, not the renamed one, so modifier rules
                // refer to source element names.
                boolean ignoreAttributes = checkIfIgnoreAllAttributes(name);
                
                if(!ignoreAttributes){
	            	for (Attribute attr : attributes)
				{
					builder.writeAttribute(attr.getName(), attr.getValue());
				}
                }
                    
            } catch (XMLBuilder.XMLBuilderException e) {
	                throw new SPOXException("Unable to write the start element to the writer");
	         }
	    }
	        
	}


	@Override
	public String[] getXPaths() throws SPOXException {
		return xPaths.toArray(new String[] {});
	}
	
	@Override
	public Object getResults(){
		try{
			return builder.getBytesAsNewData();
		}catch (XMLBuilder.XMLBuilderException e)
		{
			throw new SPOXException("Exception Happened while processing results", e);
		}
		
	}
	
	
	 private String checkForModification(String name){
    	
    	if(this.modifier == null){
    		return name;
    	}else{
    		return this.modifier.checkForModification(name);
    	}
    }

   private boolean checkIfIgnoreAllAttributes(String nodeName){

    	if(this.modifier == null){
    		return false;
    	}else{
    		return this.modifier.checkIfIgnoreAllAttributes(nodeName);
    	}
    }


}
