/*
 * Base for serializable model classes, giving every subclass a toString that lists its fields by
 * reflection in short-prefix style, such as ClassName[a=1,b=x].
 */
package com.melsarix.ka.android.base.domain;

import java.io.Serializable;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class BaseModel implements Serializable {

	private static final long serialVersionUID = 7495461633396566693L;

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this,
                ToStringStyle.SHORT_PREFIX_STYLE);
    }
}
