/*
 * Maps workflow variables to filter types. A plain filter's type comes from its variable's
 * workflow type; a global filter combines several process variables, and they must all share one
 * type.
 */
package com.valdador.calendar.processes.config;

import com.plusmpm.util.XpdlPackageManager;
import com.plusmpm.util.plugin.ConfigurationReadException;
import com.valdador.pwfl.core.type.Types;
import com.valdador.pwfl.workflow.variable.Variable;
import com.valdador.pwfl.workflow.variable.VariableFactory;

import java.util.HashMap;
import java.util.Map;

import lombok.SneakyThrows;

public class FilterResolver {
    @SneakyThrows
    public static FilterType resolveGlobalFilterType(GlobalFilter globalFilter, VariableFactory variableFactory) {
        // Each entry maps a process definition id (key) to a variable id (value).
        Map<String, String> mappings = globalFilter.getMappings();

        FilterType filterType = null;
        for (Map.Entry<String, String> mapping : mappings.entrySet()) {
            FilterType curType = resolveFilterType(mapping.getKey(), mapping.getValue(), variableFactory);

            if (filterType == null) {
                filterType = curType;
            } else if (curType == filterType) {
                continue;
            } else {
                // Mixed types, e.g. one BOOLEAN and one TEXT mapping, stop configuration reading.
                throw new ConfigurationReadException("Wszystkie zmienne w globalnym filtrze powinny być tego samego typu");
            }
        }

        // Null when the filter has no mappings.
        return filterType;
    }

    public static FilterType resolveFilterType(String processDefId, String variableId, VariableFactory variableFactory) {
        org.enhydra.shark.xpdl.elements.Package pack = XpdlPackageManager.getInstance().getPackageByProcessDefinitionId(processDefId);
        // Builds the process's whole variable set on each call just to look up one variable.
        Map<String, Variable> variables = variableFactory.createVariables(pack, processDefId,
                null, new HashMap<>(), false);
        Variable variable = variables.get(variableId);

        if (variable != null && variable.getType() == Types.BOOLEAN) {
            return FilterType.BOOLEAN;
        } else if(variable != null && (variable.getType() == Types.FLOAT_ARRAY || variable.getType() == Types.FLOAT)){
            return FilterType.NUMBER;
        } else {
            // Unknown variables and all other workflow types fall back to TEXT.
            return FilterType.TEXT;
        }

    }


}
