/*
 * Holds one device entry copied from a DeviceModel, with fields mapped to the JSON names Id, Name
 * and PrinterManagerClass; unknown JSON properties are ignored when reading.
 */
package ru.drarelor.lib.print.config;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Printer
{
    public Printer(DeviceModel deviceModel)
    {
        this.id = deviceModel.getId();
        this.name = deviceModel.getName();
        this.printerManagerClass = deviceModel.getClassName();
    }

    @JsonProperty("Id")
    public String id;

    @JsonProperty("Name")
    public String name;

    @JsonProperty("PrinterManagerClass")
    public String printerManagerClass;

}
