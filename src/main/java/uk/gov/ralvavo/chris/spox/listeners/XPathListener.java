/*
 * Gathers the text found under registered xpaths as lists of strings, one list per xpath. addXPath
 * registers a path. While the parser is inside a registered path, text chunks are buffered in that
 * path's XPathData, and each end tag saves the buffer as one value. getResults maps every
 * registered path to its saved values, which are empty when nothing matched.
 */
package uk.gov.ralvavo.chris.spox.listeners;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import uk.gov.ralvavo.chris.spox.Listener;
import uk.gov.ralvavo.chris.spox.xml.Attribute;

public class XPathListener implements Listener{
	
	private HashMap<String,XPathData> xPathData = new HashMap<String,XPathData>();
	
	private XPathData data;
	private boolean xPathFound;
	
	public void addXPath(String xPath){
		// Adding a path again replaces its collected data with an empty holder.
		this.xPathData.put(xPath, new XPathData());
		
		
	}

	public void characterDataFound(char[] data, int size) {
		if(this.xPathFound){
			// Arrays.copyOf keeps only the first size characters, because append(char[]) would
			// otherwise add the whole array.
			this.data.addXPathValue(Arrays.copyOf(data, size));
		}
	}

	public void xpathFound(String xpath) {

		if(xPathData.containsKey(xpath)){
			this.data = this.xPathData.get(xpath);
			this.xPathFound = true;
		}
	}

	public void xpathFinished() {
		this.xPathFound = false;
		this.data = null;
	}

	public void documentStarted() {
	}

	public void documentFinished() {
	}



	/**
	 * reset also drops the registered paths, so addXPath must be called again before the listener
	 * is reused.
	 */
	public void reset() {
		xPathData = new HashMap<String,XPathData>();
		xPathFound = false;
		data = null;
		
	}



	public void nameSpaceFound() {
		
	}



	public void nameSpaceFinished() {
		
	}



	public String[] getXPaths() {
		return  xPathData.keySet().toArray(new String[xPathData.size()]);
	}



	public void endElementFound(String name) {
		
		if(this.xPathFound){
			// For <A>x<B>y</B>z</A> under a path, B's end saves "xy" and A's end saves "z";
			// elements with no text add nothing.
			data.save();
		}
	}



	
	public class XPathData{
		
		private ArrayList<String> xPathValues = new ArrayList<String>();
		private StringBuffer xPathData = new StringBuffer();
		
		
		public String[] getXPathValues(){
			return xPathValues.toArray(new String[xPathValues.size()]);
		}
		
		public void addXPathValue(char[] value){
			this.xPathData.append(value);		
			
		}
		
		public void save(){
			if(this.xPathData.length() >0){
				xPathValues.add(xPathData.toString());
				xPathData.delete(0,xPathData.length());
			}
		}
		
		public String toString() {
			StringBuffer sb = new StringBuffer();
			
			for(int x = 0 ;x< xPathValues.size();x++ ){
				
				sb.append(xPathValues.get(x));
			}
			
			return "Returned Values = ("+sb.toString()+")";
		}
		
	}



	public String getNameSpace() {
		return null;
	}



	public void startElementFound(String name, Attribute... attributes) {
		
	}
	
	public Map<String,String[]> getResults(){
		HashMap<String,String[]> results = new HashMap<String,String[]>();
		for(String key : this.xPathData.keySet()){
			XPathData data = this.xPathData.get(key);
			results.put(key, data.getXPathValues());
		}

		return results;
	}



	public void commentFound(char[] ch, int start, int length) {
		
	}
	
	

}
