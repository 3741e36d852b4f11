package com.selvovo.connector.bmc.remedy.model.wsdl;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Modeling classes for a WSDL definition file.
 * 
 * This is a partial model for now (focused on enumeration options).
 * 
 * Note that these classes are currently crafted for the wsdl produced by Remedy, and may not reflect a "standard" WSDL
 * of the same kind.
 */
@XmlRootElement(name = "definitions", namespace = RemedyWsdlNamespaces.NS_WSDL)
public class RemedyWsdl {
    @XmlAttribute(name = "targetNamespace")
    @Nullable
    private String targetNamespace;

    @XmlElement(name = "types", namespace = RemedyWsdlNamespaces.NS_WSDL)
    @Nullable
    private RemedyWsdlTypes types;

    /**
     * Get the wsdl name, assumed to be in "<prefix>:<wsdlName>" form in the targetNamespace attribute of the wsdl.
     * 
     * An assumption is made that matches Remedy's WSDL form, and may not be "standard".
     */
    public String getWsdlName() {
        // For "urn:Foo" the split gives ["urn", "Foo"], and "Foo" is returned. Exactly one colon
        // is required: "a:b:c" fails, and so does "urn:", because split drops the trailing empty
        // part.
        String[] targetNamespaceSplit = Preconditions.checkNotNull(targetNamespace).split(":");
        Preconditions.checkState(targetNamespaceSplit.length == 2,
                "targetNamespace attribute in WSDL did not have expected form: {0}", targetNamespace);
        return targetNamespaceSplit[1];
    }

    private List<RemedyWsdlElement> getComplexTypeElements(String complexTypeName) {
        RemedyWsdlComplexType complexType = getSchema().getComplexType(complexTypeName);
        return complexType.getElements();
    }

    public List<RemedyWsdlElement> getElementsForMethod(String methodName) {
        RemedyWsdlElement methodElement = getSchema().getElement(methodName);
        // The method's element resolves to its type name, then to that complex type's sequence
        // children. Any missing link throws.
        String complexTypeName = getComplexTypeName(methodElement);
        return getComplexTypeElements(complexTypeName);
    }

    private String getComplexTypeName(RemedyWsdlElement element) {
        // The prefix is dropped without being resolved, so "s0:Foo" is looked up as plain "Foo" in
        // the schema.
        String[] typeNameSplit = element.getType().split(":");
        Preconditions.checkState(typeNameSplit.length == 2,
                "WSDL element {0} has type attribute that is not of expected format: {1}", element.getName(),
                element.getType());
        return typeNameSplit[1];
    }

    public List<ValueWithLabel> getSimpleTypeOptions(String simpleTypeName) {
        List<ValueWithLabel> options = Lists.newArrayList();
        RemedyWsdlSimpleType simpleType = getSchema().getSimpleType(simpleTypeName);
        // One option per enumeration, in document order. A type with no enumerations gives an
        // empty list.
        for (RemedyWsdlEnumeration enumeration : simpleType.getEnumerations()) {
            // TODO use a human readable label
            options.add(ValueWithLabel.create(enumeration.getValue()));
        }
        return options;
    }

    private RemedyWsdlSchema getSchema() {
        // Only the schema whose targetNamespace equals this wsdl's own targetNamespace is
        // searched.
        return Preconditions.checkNotNull(types).getSchema(Preconditions.checkNotNull(targetNamespace));
    }
}
