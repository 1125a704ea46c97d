/*
 * JAXB value object for a root element that lists several installations as InstallationData
 * objects keyed by string. Every getter and setter copies the map or list, so callers cannot
 * change the internal collections. The copies are shallow: the InstallationData entries themselves
 * are shared.
 */
package de.zenrinia.cosmobasics.io.xml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * VO class for XML Mapping and Binding of xml files containing all data of multiple installations.
 *
 */
@XmlRootElement(name = "ZenriNiaAppInstallations")
@XmlAccessorType(XmlAccessType.FIELD)
public class InstallationsIndex
{

    /**
     * Starts as an empty map, so a freshly constructed index returns empty copies instead of
     * failing on null.
     */
    private HashMap<String, InstallationData> installations = new HashMap<String, InstallationData>(0);
    
    @XmlAnyElement(lax = true)
    private List<Object> unmappedElements = new ArrayList<Object>(0);

    public HashMap<String, InstallationData> getInstallations() {
        return new HashMap<String, InstallationData>(installations);
    }

    public void setInstallations(Map<String, InstallationData> employeeMap) {
        this.installations = new HashMap<String, InstallationData>(employeeMap);
    }

    /**
     * A null argument to setUnmappedElements throws, so this field stays non-null outside of JAXB
     * assignment.
     */
    public List<Object> getUnmappedElements() {
        return new ArrayList<Object>(unmappedElements);
    }

    public void setUnmappedElements(List<Object> unmappedElements) {
        this.unmappedElements = new ArrayList<Object>(unmappedElements);
    }
}
