package cyvirel.garage.network
