// Stands in for the app-console host: IP_FORMAT accepts an IPv4 address (four dot-separated numbers
// of 0 to 255); DEFINITION_COMPLETE_STATUS accepts a definition status that is COMPLETE.
package com.q1labs.uiframeworks.application.api.validation;

import com.q1labs.restapi_annotations.content.exceptions.endpointExceptions.InvalidParameterException;
import com.q1labs.restapi_annotations.content.exceptions.endpointExceptions.StateConflictException;
import com.q1labs.uiframeworks.application.api.ApplicationCreationEnumStatus;

public class SimpleValidationFactory extends AbstractValidationFactory
{
    @Override
    public IValidationHandler getValidationHandler(ValidationHandlerEnum type)
    {
        switch ( type )
        {
            case IP_FORMAT:
                return target -> {
                    if ( !isIpv4( String.valueOf( target ) ) )
                    {
                        throw new InvalidParameterException( String.format( "ip %s is not an IPv4 address", target ) );
                    }
                };
            case DEFINITION_COMPLETE_STATUS:
                return target -> {
                    if ( !ApplicationCreationEnumStatus.COMPLETE.toString().equals( target ) )
                    {
                        throw new StateConflictException( String.format( "Application definition has status %s, but this requires status %s",
                                                                         target, ApplicationCreationEnumStatus.COMPLETE ) );
                    }
                };
            default:
                throw new IllegalArgumentException( "No validation handler for " + type );
        }
    }

    private static boolean isIpv4(String ip)
    {
        String[] parts = ip.split( "\\.", -1 );
        if ( parts.length != 4 )
        {
            return false;
        }
        for ( String part : parts )
        {
            if ( !part.matches( "\\d{1,3}" ) || Integer.parseInt( part ) > 255 )
            {
                return false;
            }
        }
        return true;
    }
}
