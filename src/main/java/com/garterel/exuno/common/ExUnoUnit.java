/*
 * Declares a closed set of measurement units whose toString returns a display label instead of the
 * constant name. Each constant overrides toString in its own body, so the label for KBS is
 * "Kilobytes" while name() is still "KBS". The set covers plain counts and percentages, time and
 * rates, data sizes and throughput, frequency, power, energy, electrical quantities, temperature,
 * rotation and storage or operation counts.
 */
package com.garterel.exuno.common;

/**
 * Because every constant has a body, getClass() on a constant returns an anonymous subclass, so
 * code that compares unit types should use getDeclaringClass() or the enum type itself.
 * Enum.valueOf matches constant names, not labels: valueOf("KBS") returns KBS, while
 * valueOf("Kilobytes") throws IllegalArgumentException.
 */
public enum ExUnoUnit implements IUnit {

  /**
   * The label comes from Constants.UNITLESS rather than a literal, so editing that constant
   * changes this label too.
   */
  UNITLESS {
    @Override
    public String toString() {
      return Constants.UNITLESS;
    }
  },
  /**
   * Its label is the symbol "%" rather than a word.
   */
  PERCENT {
    @Override
    public String toString() {
      return "%";
    }
  },
  /**
   * The time units run from PICOSECONDS to YEARS. Declaration order fixes ordinal() and the order
   * of values(), so inserting a constant in the middle shifts the ordinals of every constant after
   * it.
   */
  PICOSECONDS {
    @Override
    public String toString() {
      return "Picoseconds";
    }
  },
  NANOSECONDS {
    @Override
    public String toString() {
      return "Nanoseconds";
    }
  },
  MICROSECONDS {
    @Override
    public String toString() {
      return "Microseconds";
    }
  },
  MILLISECONDS {
    @Override
    public String toString() {
      return "Milliseconds";
    }
  },
  SECONDS {
    @Override
    public String toString() {
      return "Seconds";
    }
  },
  MINUTES {
    @Override
    public String toString() {
      return "Minutes";
    }
  },
  HOURS {
    @Override
    public String toString() {
      return "Hours";
    }
  },
  DAYS {
    @Override
    public String toString() {
      return "Days";
    }
  },
  WEEKS {
    @Override
    public String toString() {
      return "Weeks";
    }
  },
  MONTHS {
    @Override
    public String toString() {
      return "Months";
    }
  },
  YEARS {
    @Override
    public String toString() {
      return "Years";
    }
  },
  /**
   * Rate labels begin with a lowercase "per", so PER_SECOND prints "per Second".
   */
  PER_SECOND {
    @Override
    public String toString() {
      return "per Second";
    }
  },
  PER_MINUTE {
    @Override
    public String toString() {
      return "per Minute";
    }
  },
  PER_HOUR {
    @Override
    public String toString() {
      return "per Hour";
    }
  },
  PER_DAY {
    @Override
    public String toString() {
      return "per Day";
    }
  },
  PER_WEEK {
    @Override
    public String toString() {
      return "per Week";
    }
  },
  PER_MONTH {
    @Override
    public String toString() {
      return "per Month";
    }
  },
  PER_YEAR {
    @Override
    public String toString() {
      return "per Year";
    }
  },
  /**
   * BITS and BYTES use their full names both as constant names and labels, unlike the abbreviated
   * multiples that follow.
   */
  BITS {
    @Override
    public String toString() {
      return "Bits";
    }
  },
  BYTES {
    @Override
    public String toString() {
      return "Bytes";
    }
  },
  /**
   * Each abbreviated size constant prints its unit spelled out; for example, TBS.toString()
   * returns "Terabytes".
   */
  KBS {
    @Override
    public String toString() {
      return "Kilobytes";
    }
  },
  MBS {
    @Override
    public String toString() {
      return "Megabytes";
    }
  },
  GBS {
    @Override
    public String toString() {
      return "Gigabytes";
    }
  },
  TBS {
    @Override
    public String toString() {
      return "Terabytes";
    }
  },
  PBS {
    @Override
    public String toString() {
      return "Petabytes";
    }
  },
  EBS {
    @Override
    public String toString() {
      return "Exabytes";
    }
  },
  ZBS {
    @Override
    public String toString() {
      return "Zettabytes";
    }
  },
  /**
   * Each throughput label is the matching size label plus " per Second", for example
   * MBS_PER_SECOND prints "Megabytes per Second".
   */
  BITS_PER_SECOND {
    @Override
    public String toString() {
      return "Bits per Second";
    }
  },
  BYTES_PER_SECOND {
    @Override
    public String toString() {
      return "Bytes per Second";
    }
  },
  KBS_PER_SECOND {
    @Override
    public String toString() {
      return "Kilobytes per Second";
    }
  },
  MBS_PER_SECOND {
    @Override
    public String toString() {
      return "Megabytes per Second";
    }
  },
  GBS_PER_SECOND {
    @Override
    public String toString() {
      return "Gigabytes per Second";
    }
  },
  TBS_PER_SECOND {
    @Override
    public String toString() {
      return "Terabytes per Second";
    }
  },
  PBS_PER_SECOND {
    @Override
    public String toString() {
      return "Petabytes per Second";
    }
  },
  EBS_PER_SECOND {
    @Override
    public String toString() {
      return "Exabytes per Second";
    }
  },
  /**
   * Frequency labels follow the same capitalised single-word pattern, from "Hertz" to "Exahertz".
   */
  HERTZ {
    @Override
    public String toString() {
      return "Hertz";
    }
  },
  KILOHERTZ {
    @Override
    public String toString() {
      return "Kilohertz";
    }
  },
  MEGAHERTZ {
    @Override
    public String toString() {
      return "Megahertz";
    }
  },
  GIGAHERTZ {
    @Override
    public String toString() {
      return "Gigahertz";
    }
  },
  TERAHERTZ {
    @Override
    public String toString() {
      return "Terahertz";
    }
  },
  PETAHERTZ {
    @Override
    public String toString() {
      return "Petahertz";
    }
  },
  EXAHERTZ {
    @Override
    public String toString() {
      return "Exahertz";
    }
  },
  /**
   * Power labels run from "Nanowatts" to "Terawatts"; each one is a literal, so changing one label
   * leaves the others untouched.
   */
  NANOWATTS {
    @Override
    public String toString() {
      return "Nanowatts";
    }
  },
  MICROWATTS {
    @Override
    public String toString() {
      return "Microwatts";
    }
  },
  MILLIWATTS {
    @Override
    public String toString() {
      return "Milliwatts";
    }
  },
  WATTS {
    @Override
    public String toString() {
      return "Watts";
    }
  },
  KILOWATTS {
    @Override
    public String toString() {
      return "Kilowatts";
    }
  },
  MEGAWATTS {
    @Override
    public String toString() {
      return "Megawatts";
    }
  },
  GIGAWATTS {
    @Override
    public String toString() {
      return "Gigawatts";
    }
  },
  TERAWATTS {
    @Override
    public String toString() {
      return "Terawatts";
    }
  },
  /**
   * Energy labels join their parts with a hyphen, as in "Watt-Hours", whereas rates join with "
   * per ".
   */
  WATT_HOURS {
    @Override
    public String toString() {
      return "Watt-Hours";
    }
  },
  KILOWATT_HOURS {
    @Override
    public String toString() {
      return "Kilowatt-Hours";
    }
  },
  MEGAWATT_HOURS {
    @Override
    public String toString() {
      return "Megawatt-Hours";
    }
  },
  /**
   * Resistance labels run from "Nanoohms" to "Teraohms".
   */
  NANOOHMS {
    @Override
    public String toString() {
      return "Nanoohms";
    }
  },
  MICROOHMS {
    @Override
    public String toString() {
      return "Microohms";
    }
  },
  MILLIOHMS {
    @Override
    public String toString() {
      return "Milliohms";
    }
  },
  OHMS {
    @Override
    public String toString() {
      return "Ohms";
    }
  },
  KILOOHMS {
    @Override
    public String toString() {
      return "Kiloohms";
    }
  },
  MEGAOHMS {
    @Override
    public String toString() {
      return "Megaohms";
    }
  },
  GIGAOHMS {
    @Override
    public String toString() {
      return "Gigaohms";
    }
  },
  TERAOHMS {
    @Override
    public String toString() {
      return "Teraohms";
    }
  },
  /**
   * Voltage labels run from "Nanovolts" to "Teravolts".
   */
  NANOVOLTS {
    @Override
    public String toString() {
      return "Nanovolts";
    }
  },
  MICROVOLTS {
    @Override
    public String toString() {
      return "Microvolts";
    }
  },
  MILLIVOLTS {
    @Override
    public String toString() {
      return "Millivolts";
    }
  },
  VOLTS {
    @Override
    public String toString() {
      return "Volts";
    }
  },
  KILOVOLTS {
    @Override
    public String toString() {
      return "Kilovolts";
    }
  },
  MEGAVOLTS {
    @Override
    public String toString() {
      return "Megavolts";
    }
  },
  GIGAVOLTS {
    @Override
    public String toString() {
      return "Gigavolts";
    }
  },
  TERAVOLTS {
    @Override
    public String toString() {
      return "Teravolts";
    }
  },
  /**
   * The constant names end in APMS, while the labels read "...amperes". A lookup through valueOf
   * must use the name as declared, for example "NANOAPMS".
   */
  NANOAPMS {
    @Override
    public String toString() {
      return "Nanoamperes";
    }
  },
  MICROAPMS {
    @Override
    public String toString() {
      return "Microamperes";
    }
  },
  MILLIAPMS {
    @Override
    public String toString() {
      return "Milliamperes";
    }
  },
  APMS {
    @Override
    public String toString() {
      return "Amperes";
    }
  },
  KILOAPMS {
    @Override
    public String toString() {
      return "Kiloamperes";
    }
  },
  MEGAAPMS {
    @Override
    public String toString() {
      return "Megaamperes";
    }
  },
  GIGAAPMS {
    @Override
    public String toString() {
      return "Gigaamperes";
    }
  },
  TERAAPMS {
    @Override
    public String toString() {
      return "Teraamperes";
    }
  },
  /**
   * Charge labels use the hyphenated product form, such as "Milliampere-Hours".
   */
  MILLIAMPERE_HOURS {
    @Override
    public String toString() {
      return "Milliampere-Hours";
    }
  },
  AMPERE_HOURS {
    @Override
    public String toString() {
      return "Ampere-Hours";
    }
  },
  KILOAMPERE_HOURS {
    @Override
    public String toString() {
      return "Kiloampere-Hours";
    }
  },
  MEGAAMPERE_HOURS {
    @Override
    public String toString() {
      return "Megaampere-Hours";
    }
  },
  /**
   * The temperature labels match their constant names in spelling, with only the capitalisation
   * changed.
   */
  CELCIUS {
    @Override
    public String toString() {
      return "Celcius";
    }
  },
  KELVIN {
    @Override
    public String toString() {
      return "Kelvin";
    }
  },
  FAHRENHEIT {
    @Override
    public String toString() {
      return "Fahrenheit";
    }
  },
  /**
   * Rotation labels use the " per " rate form, for example "Rotations per Minute".
   */
  ROTATIONS_PER_SECOND {
    @Override
    public String toString() {
      return "Rotations per Second";
    }
  },
  ROTATIONS_PER_MINUTE {
    @Override
    public String toString() {
      return "Rotations per Minute";
    }
  },
  /**
   * The constant name is plural, but the label is the singular "Rack Unit".
   */
  RACK_UNITS {
    @Override
    public String toString() {
      return "Rack Unit";
    }
  },
  BLOCKS {
    @Override
    public String toString() {
      return "Blocks";
    }
  },
  BLOCKS_PER_SECOND {
    @Override
    public String toString() {
      return "Blocks per Second";
    }
  },
  PAGES {
    @Override
    public String toString() {
      return "Pages";
    }
  },
  PAGES_PER_SECOND {
    @Override
    public String toString() {
      return "Pages per Second";
    }
  },
  /**
   * OPS prints "Operations", and OPS_PER_SECOND prints "Operations per Second".
   */
  OPS {
    @Override
    public String toString() {
      return "Operations";
    }
  },
  OPS_PER_SECOND {
    @Override
    public String toString() {
      return "Operations per Second";
    }
  },
  ERRORS {
    @Override
    public String toString() {
      return "Errors";
    }
  },
  ERRORS_PER_SECOND {
    @Override
    public String toString() {
      return "Errors per Second";
    }
  },
  /**
   * One of the constants whose label is identical to its name, so name() and toString() agree
   * here.
   */
  FLOPS {
    @Override
    public String toString() {
      return "FLOPS";
    }
  },
  SESSIONS {
    @Override
    public String toString() {
      return "Sessions";
    }
  },
  /**
   * No members follow the constants, so no closing semicolon is needed; adding a field or method
   * to the enum requires a semicolon after this constant.
   */
  CONNECTIONS {
    @Override
    public String toString() {
      return "Connections";
    }
  }
}
