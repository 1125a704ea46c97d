/*
 * Value object that JAXB maps to one InstallationData XML element. Because access is FIELD, the
 * binding reads and writes the private fields directly and does not go through the getters and
 * setters. Child elements with no matching field are collected in unmappedElements, so they are
 * written back out again when marshalled.
 */
package de.zenrinia.cosmobasics.io.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * VO class for XML Mapping and Binding of installation data XML files.
 *
 */
@XmlRootElement(name = "InstallationData")
@XmlAccessorType(XmlAccessType.FIELD)
public class InstallationData
{

    /**
     * Under FIELD access each of these fields maps by default to a child element of the same name,
     * for example <version>; renaming a field changes the XML it binds to.
     */
    private String appDataSubDirectory;
    
    private String application;
    
    private String dateOfCreation;
    
    private String installationDirectory;
    
    private String version;
    
    /**
     * With lax set, an unknown element whose name matches a known root class is unmarshalled into
     * that object, and any other element is kept as a DOM Element.
     */
    @XmlAnyElement(lax = true)
    private List<Object> unmappedElements;

    public String getAppDataSubDirectory() {
        return appDataSubDirectory;
    }

    public void setAppDataSubDirectory(String appDataSubDirectory) {
        this.appDataSubDirectory = appDataSubDirectory;
    }

    public String getApplication() {
        return application;
    }

    public void setApplication(String application) {
        this.application = application;
    }

    public String getDateOfCreation() {
        return dateOfCreation;
    }

    public void setDateOfCreation(String dateOfCreation) {
        this.dateOfCreation = dateOfCreation;
    }

    public String getInstallationDirectory() {
        return installationDirectory;
    }

    public void setInstallationDirectory(String installationDirectory) {
        this.installationDirectory = installationDirectory;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public List<Object> getUnmappedElements() {
        // Returns a fresh list, empty when no unknown elements were read and the field is still
        // null, so changes to the result never reach this object.
        return unmappedElements == null ? new ArrayList<Object>() : new ArrayList<Object>(unmappedElements);
    }

    public void setUnmappedElements(List<Object> unmappedElements) {
        // Stores a copy of the argument; passing null throws a NullPointerException from the
        // ArrayList constructor.
        this.unmappedElements = new ArrayList<Object>(unmappedElements);
    }

    
}
