/*
 * Streams configured xpath fragments from the parsed document into a managed output stream,
 * optionally renaming elements, dropping attributes and letting a PostXpathProcessor add content.
 * Each Copy/Element entry gives an xpath and an optional Reporter. xpathFound turns copying on,
 * notifies the processor and reporter and counts the fragment on the destination; xpathFinished
 * turns copying off and flushes. At documentFinished an optional Appender writes each reporter's
 * data before the document is ended, and getResults collects what the reporters gathered.
 */
package uk.gov.ralvavo.chris.spox.listeners;

import java.util.HashMap;
import java.util.Map;

import uk.gov.ralvavo.chris.spox.DefaultListener;
import uk.gov.ralvavo.chris.spox.SPOXException;
import uk.gov.ralvavo.chris.spox.listeners.processing.Appender;
import uk.gov.ralvavo.chris.spox.listeners.processing.NodeModifier;
import uk.gov.ralvavo.chris.spox.listeners.processing.PostXpathProcessor;
import uk.gov.ralvavo.chris.spox.listeners.processing.Reporter;
import uk.gov.ralvavo.chris.spox.xml.Attribute;
import uk.gov.ralvavo.chris.utils.config.ChRISNode;
import uk.gov.ralvavo.chris.utils.xml.ManagedXMLOutputStream;
import uk.gov.ralvavo.chris.utils.xml.XMLBuilder;
import uk.gov.ralvavo.chris.utils.xml.XMLProcessingException;

public class XMLFragmentExtractor extends DefaultListener{
	protected XMLBuilder xml = null;
	protected boolean inSideXpath = false;	
	protected Map<String,Reporter> xPaths = new HashMap<String,Reporter>();
	protected NodeModifier modifier;
	protected Map<String,Integer> report = new HashMap<String,Integer>();
	protected PostXpathProcessor processor;
	protected int currentDepth =0;
	protected Appender appender;
	protected String xpath;
	protected ManagedXMLOutputStream destination; 

	public XMLFragmentExtractor(ChRISNode config, ManagedXMLOutputStream destination, NodeModifier modifier, PostXpathProcessor addProcessor) {
        ChRISNode[] xPathElements = config.getXPaths("Copy/Element");

    	this.modifier = modifier;
    	this.processor = addProcessor;
    	
        for(ChRISNode node : xPathElements){
        	// A repeated xpath replaces the earlier entry, so only the last Reporter for it is
        	// kept; a null value marks an xpath that is copied without a reporter.
        	String xPath = node.getXPath("Xpath").getValue();
        	ChRISNode reporterNode = node.getXPath("Reporter");
        	if(reporterNode != null) {
        		Reporter reporter = Reporter.Factory.newInstance(node.getXPath("Reporter").getValue());
        		xPaths.put(xPath,reporter);
        	} else {
        		xPaths.put(xPath,null);
        	}
        }
        
        
        try{
        	this.destination = destination;
            xml = new XMLBuilder(false ,destination);
        }catch(XMLBuilder.XMLBuilderException e){
            throw new SPOXException("Exception occurred while intialisaing XMLBuilder. ", e);
        } 
	}

	/*
	 * Used to over ride the default behaviour of xmlbuilder
	 */
	public void setOverrideEndDocument(boolean overrideEndDocument){
		this.xml.setOverrideEndDocument(overrideEndDocument);
		
	}
	
	@Override
	public void startElementFound(String name, Attribute... attributes)
			throws SPOXException {
		 // The rename is worked out for every start tag but used only inside a matched xpath.
		 String finalName = checkForModification(name);
		 
	        if(inSideXpath){
	        	// currentDepth counts start tags since the match; end tags do not decrement it,
	        	// and only xpathFinished returns it to zero.
	        	currentDepth++;

	            try {
	                xml.writeStartElement(finalName);

	                boolean ignoreAttributes = checkIfIgnoreAllAttributes(name);

	                if(!ignoreAttributes){
	                	for (Attribute attr : attributes)
	                	{
	                		xml.writeAttribute(attr.getName(), attr.getValue());
						}
	                }
	                
	            } catch (XMLBuilder.XMLBuilderException e) {
	                throw new SPOXException("Unable to write to the outputstream",e);
	            }
	        }
		
		
	}

	@Override
	public void endElementFound(String name) throws SPOXException {
		if(inSideXpath){
			try{
				// The processor runs before the end tag is written, so anything it writes lands
				// inside the element that is closing.
				processElement(name, this.xml);
				xml.writeEndElement(); 
			}catch(XMLBuilder.XMLBuilderException e){
				throw new SPOXException("Unable to write to the outputstream",e);
			}
		}
	}

	@Override
	public void characterDataFound(char[] data, int size) throws SPOXException {
		if(inSideXpath){
			try{
				xml.writeChars(data, 0, size);
			}catch(XMLBuilder.XMLBuilderException e){
				throw new SPOXException("Unable to write to the outputstream",e);
			}
		}
		
	}

	@Override
	public void xpathFound(String xpath) throws SPOXException {
		if(xPaths.keySet().contains(xpath)){
			// The xpath is stored before reportXpathFound, so the processor receives the matched
			// path rather than null.
			this.xpath = xpath;
			inSideXpath = true;
			reportXpathFound(this.xml);
			Reporter reporter = this.xPaths.get(xpath);
			if (reporter != null){
				reporter.consume(xpath);
			}
			try {
				// Each matched fragment adds one to the destination's count; a failure there is
				// rethrown as an SPOXException.
				this.destination.addOneToCount();
			} catch (XMLProcessingException e) {
				throw new SPOXException("Exception occurred extracting information",e);
			}
		}
		
	}

	@Override
	public void xpathFinished() throws SPOXException {
		// The finished report goes out only for a matched xpath and before this.xpath is cleared;
		// the flush below runs on every xpathFinished, matched or not.
		if (inSideXpath){
			reportXpathFinished(this.xml);
		}
		
		inSideXpath = false;
	    this.currentDepth = 0;
	    this.xpath = null;
	    
		try{
			this.xml.flush();
			
		}catch(XMLBuilder.XMLBuilderException e){
			throw new SPOXException("Exception occurred while flushing ",e);
		}
	}

	@Override
	public void documentFinished() throws SPOXException {

		try{
			
			if (this.appender != null){
				// Entries without a reporter are passed to the appender as null as well; each
				// reporter is reset right after it has been appended.
				for (Reporter reporter : xPaths.values()){
					this.appender.append(this.xml,reporter);
					if (reporter != null){
						reporter.reset();
					}
				}
			}
			// endDocument runs whether or not an appender is set; setOverrideEndDocument changes
			// how the builder treats this call.
			this.xml.endDocument();
		}catch(XMLBuilder.XMLBuilderException e){
			throw new SPOXException("Exception occured while ending the document.",e);
		}


	}

	
	@Override
	public String[] getXPaths() throws SPOXException {
		return xPaths.keySet().toArray(new String[]{});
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

	@Override
	public Object getResults(){
        Map<String,Object>reports = new HashMap<String,Object>();

		
        for(Reporter reporter : xPaths.values()){
        	// Reports are keyed by each reporter's consumed value; if two reporters return the
        	// same key, only one entry survives, depending on map iteration order.
        	if ((reporter != null) && reporter.hasAnythingToreport()){
        		reports.put(reporter.getConsumed(), reporter.getCollected());
        	}
        }
	
		return reports;
	}
	
	
	protected void reportXpathFound(XMLBuilder builder){
		if (this.processor != null){
			this.processor.reportXpathfound(xpath, builder);
		}
	}

	protected void reportXpathFinished(XMLBuilder builder){
		if (this.processor != null){
			this.processor.reportXpathFinished(xpath, builder);
		}
	}
	
	protected void processElement(String elementName,XMLBuilder builder){
		if (this.processor != null){
			this.processor.processElement(elementName,builder);
		}
	}

	
	public void setDestinationManager() {
		

		
	}
	
	public void setAppender(Appender append){
		this.appender = append;
	}
	
	
	
}
