package io.galvafen.telnetia.entity;

import io.galvafen.telnetia.dto.BaseDTO;

/**
 * Reply of the work status check. Only its error code and message are read (and logged).
 */
public class WorkStatusResult extends BaseDTO {
}
